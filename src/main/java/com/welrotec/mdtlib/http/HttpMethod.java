/*
 * The four HTTP verbs a request description can carry.
 */
package com.welrotec.mdtlib.http;

public enum HttpMethod {
    GET, POST, PUT, DELETE
}
