// Stand-in for FCM's RemoteMessage: a push's data (string pairs) and its notification title and body.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>, val notification: Notification?) {
    class Notification(val title: String?, val body: String?)
}
