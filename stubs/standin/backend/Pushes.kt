// The push side of the backend stand-in: it watches the notifications_queue documents that the app
// (utils/FcmNotificationHelper) or a route ([queuePush]) writes and sends each unsent one whose
// recipient's token (user_private/{toUserId}.fcmToken) is this device's to the messaging stand-in,
// then marks it sent.
package standin.backend

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.messaging.deliverToApp
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Queues a push for [to] as the server does, with the fields FcmNotificationHelper's queue items hold. */
suspend fun queuePush(to: String, from: String, title: String, body: String, type: String, data: Map<String, String>) {
    db.collection("notifications_queue").add(
        mapOf<String, Any?>(
            "toUserId" to to, "fromUserId" to from, "title" to title, "body" to body, "type" to type,
            "data" to data, "timestamp" to Timestamp.now(), "sent" to false,
        ),
    )
}

internal object Pushes {
    private var started = false

    @Synchronized
    fun start() {
        if (started) return
        started = true
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            db.collection("notifications_queue").snapshots.collect { snapshot ->
                for (doc in snapshot.documents) {
                    @Suppress("UNCHECKED_CAST")
                    val item = doc.encodedData() as? Map<String, Any?> ?: continue
                    if (item.flag("sent")) continue
                    val token = FirebaseMessaging.getInstance().deviceToken ?: continue
                    if (read("user_private/${item["toUserId"]}")["fcmToken"] != token) continue
                    val data = (item["data"] as? Map<*, *>).orEmpty().entries
                        .associate { (k, v) -> k.toString() to v.toString() } + ("type" to item["type"].toString())
                    val message = RemoteMessage(data, RemoteMessage.Notification(item["title"] as? String, item["body"] as? String))
                    if (deliverToApp(message)) merge(doc.reference.path, "sent" to true)
                }
            }
        }
    }
}
