// Stand-in for the push-messaging SDK's entry point (not to be had here): holds this device's token.
package com.google.firebase.messaging

import java.util.UUID

class FirebaseMessaging private constructor() {
    /**
     * The token is a plain string here, while the SDK's getToken returns an asynchronous Task.
     */
    var token: String? = UUID.randomUUID().toString()
        private set

    fun deleteToken() {
        token = null
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
