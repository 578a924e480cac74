/*
 * Hosts the whole Compose UI and turns incoming room links into a pending room request. A link
 * arrives either in the launching intent or, for an activity that is already running, through
 * onNewIntent, and both paths go through openRoomLink. Back at the root screen raises an exit
 * confirmation whose Yes button finishes the activity.
 */
package com.belrator.blurroom

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.belrator.blurroom.ComposableSingletonsMainActivityKt.exitDialogText
import com.belrator.blurroom.ComposableSingletonsMainActivityKt.exitLabel
import com.belrator.blurroom.ComposableSingletonsMainActivityKt.noButtonContent
import com.belrator.blurroom.ComposableSingletonsMainActivityKt.yesButtonContent
import com.belrator.blurroom.presentation.BlurRoomApp
import com.belrator.blurroom.presentation.navigation.AndroidPlatformScreens
import com.belrator.blurroom.presentation.navigation.PendingRoom
import com.belrator.blurroom.utils.RoomLinks

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after recreation the activity still holds the same launching
        // intent, so reading it again would request the same room a second time.
        if (savedInstanceState == null) openRoomLink(intent)
        val platform = AndroidPlatformScreens(applicationContext)
        setContent {
            // Exit dialog visibility; remember keeps it only across recompositions, so it resets
            // to false if the activity is recreated.
            var askExit by remember { mutableStateOf(false) }
            BlurRoomApp(platform = platform, onBackAtRoot = { askExit = true })
            if (askExit) {
                AlertDialog(
                    onDismissRequest = { askExit = false },
                    confirmButton = { TextButton(onClick = { finish() }, content = yesButtonContent) },
                    dismissButton = { TextButton(onClick = { askExit = false }, content = noButtonContent) },
                    title = exitLabel,
                    text = exitDialogText,
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openRoomLink(intent)
    }

    /** Oda bağlantısı (ya da bildirimin açtığı bağlantı) ile gelindiyse oda bekleyen odaya yazılır. */
    private fun openRoomLink(intent: Intent?) {
        // Any step can end the chain quietly: a null intent, an intent without data, or a link
        // that roomIdFrom cannot read yields null, and nothing is requested.
        intent?.dataString?.let(RoomLinks::roomIdFrom)?.let(PendingRoom::request)
    }
}
