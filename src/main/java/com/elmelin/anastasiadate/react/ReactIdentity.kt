/*
 * Pairs the X-Token header value with the user identity fetched alongside it.
 */
package com.elmelin.anastasiadate.react

class ReactIdentity(val token: String, val userIdentity: UserIdentity)
