/*
 * Holds a user id and email; private setters leave outside code read-only.
 */
package com.elmelin.anastasiadate.react

class UserIdentity {
    @Suppress("unused")
    var id: String? = null
        private set

    @Suppress("unused")
    var email: String? = null
        private set
}
