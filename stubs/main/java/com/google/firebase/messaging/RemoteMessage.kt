// Stand-in for the push-messaging SDK's message (not to be had here): an optional notification part and data.
package com.google.firebase.messaging

class RemoteMessage(val notification: Notification? = null, val data: Map<String, String> = emptyMap()) {
    class Notification(val title: String?, val body: String?)
}
