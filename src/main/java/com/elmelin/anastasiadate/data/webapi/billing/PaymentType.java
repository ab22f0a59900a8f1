/*
 * The ways a paid service is paid for; credits is the only one.
 */
package com.elmelin.anastasiadate.data.webapi.billing;

public enum PaymentType {
    Credits
}
