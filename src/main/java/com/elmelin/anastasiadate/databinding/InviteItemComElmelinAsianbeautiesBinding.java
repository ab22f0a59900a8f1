/*
 * Empty final class with no fields or methods; it holds no state.
 */
package com.elmelin.anastasiadate.databinding;

public final class InviteItemComElmelinAsianbeautiesBinding {
}
