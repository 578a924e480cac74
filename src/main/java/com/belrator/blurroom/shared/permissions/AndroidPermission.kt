/*
 * Wraps one Android runtime permission name: refresh copies the system's current grant and
 * rationale state into the base class, and launchRequest hands the name to a launcher that the
 * composable side must attach first.
 */
package com.belrator.blurroom.shared.permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.belrator.blurroom.i18n.L

/** Android gerçekleşimi: AppPermission → Manifest izni + ActivityResultLauncher köprüsü. */
internal class AndroidPermission(
    private val context: Context,
    private val name: String,
) : PlatformPermission() {

    var launcher: ActivityResultLauncher<String>? = null

    init {
        refresh()
    }

    override fun refresh() {
        setGranted(
            ContextCompat.checkSelfPermission(context, name) ==
                PackageManager.PERMISSION_GRANTED,
        )
        // With no Activity reachable from the context, the rationale flag falls back to false.
        setShouldShowRationale(
            findActivity(context)?.let {
                ActivityCompat.shouldShowRequestPermissionRationale(it, name)
            } ?: false,
        )
    }

    override fun launchRequest() {
        val l = launcher ?: error(L("İzin isteği ekran kurulmadan çağrıldı"))
        l.launch(name)
    }
}
