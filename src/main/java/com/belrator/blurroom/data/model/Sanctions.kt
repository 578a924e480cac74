/*
 * Interprets sanction end timestamps and turns sanction and admin-action codes into translated
 * labels. A null end time means no sanction throughout: inForce is false and remaining returns an
 * empty string. Ends at or past a far-future cutoff count as permanent, and remaining reports this
 * before doing any time math. typeLabel and actionLabel are plain lookups with a fallback for
 * unknown codes.
 */
package com.belrator.blurroom.data.model

import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.getMillis
import com.belrator.blurroom.shared.format.nowMillis
import dev.gitlive.firebase.firestore.Timestamp

object Sanctions {
    // Kalıcı yaptırım işareti (9999-01-01 UTC). isPermanent bir gün öncesinden
    // (9998-12-31 UTC) itibaren olanları "kalıcı" sayar.
    private const val PERMANENT_SECONDS = 253_370_764_800L

    /**
     * Compares raw seconds rather than millis, so nanoseconds are ignored, and any end at or after
     * the cutoff counts, not only the exact marker value.
     */
    fun isPermanent(until: Timestamp?): Boolean =
        until != null && until.seconds >= 253_370_678_400L

    /**
     * True only while the end time is strictly after now, so an end equal to now is already
     * expired. Permanent ends also pass, since they lie far in the future.
     */
    fun inForce(until: Timestamp?): Boolean =
        until != null && getMillis(until) > nowMillis()

    /**
     * "25 dk kaldı" / "3 saat kaldı" / "2 gün kaldı" gibi metin döndürür; en az 1 dk gösterilir.
     * Kalıcı yaptırımlar için "kalıcı", until null ise "".
     */
    fun remaining(until: Timestamp?): String {
        if (until == null) return ""
        // Checked first so that permanent sanctions never reach the minute arithmetic below.
        if (isPermanent(until)) return L("kalıcı")
        // Integer division floors partial minutes, and coerceAtLeast(1) turns past or just-expired
        // ends into 1 minute; for example, 30 seconds left shows 1 dk.
        val totalMinutes = ((getMillis(until) - nowMillis()) / 60_000).coerceAtLeast(1)
        return when {
            totalMinutes < 60 -> L("{0} dk kaldı", totalMinutes)
            // Hours and days round up: 61 minutes gives (61+59)/60 = 2 saat, and 1441 minutes
            // gives 2 gün.
            totalMinutes < 60 * 24 -> L("{0} saat kaldı", (totalMinutes + 59) / 60)
            else -> L("{0} gün kaldı", (totalMinutes + 60 * 24 - 1) / (60 * 24))
        }
    }

    /** "account"/"device"/"chat"/"voice"/"video"/"room"/"reported" → insan-okur tür etiketi. */
    fun typeLabel(type: String): String = when (type) {
        "account" -> L("Hesap askıda")
        "device" -> L("Cihaz engeli")
        "chat" -> L("Mesaj yazma yasağı")
        "voice" -> L("Susturma")
        "video" -> L("Görüntü yasağı")
        "room" -> L("Oda yasağı")
        "reported" -> L("Raporlandı · odalarda yalnız dinleyici")
        else -> L("Yaptırım")
    }

    /** Yönetici işlem türünü okunabilir metne dönüştürür; bilinmeyen türler aynen döner. */
    fun actionLabel(action: String): String = when (action) {
        "sanction_account" -> L("Hesabı askıya aldı")
        "sanction_device" -> L("Cihazını engelledi")
        "sanction_device_removed" -> L("Cihaz engelini kaldırdı")
        "sanction_chat" -> L("Mesaj yasağı verdi")
        "sanction_chat_removed" -> L("Mesaj yasağını kaldırdı")
        "sanction_voice" -> L("Susturdu")
        "sanction_voice_removed" -> L("Susturmayı kaldırdı")
        "sanction_account_removed" -> L("Hesap askısını kaldırdı")
        "room_ban" -> L("Odadan süreli yasakladı")
        "room_ban_permanent" -> L("Odadan oda kapanana kadar yasakladı")
        "room_ban_removed" -> L("Oda yasağını kaldırdı")
        "admin_grant" -> L("Admin yaptı")
        "admin_revoke" -> L("Adminliği aldı")
        "announce" -> L("Duyuru gönderdi")
        "announce_delete" -> L("Duyuru sildi")
        "room_delete" -> L("Odayı sildi")
        "room_kick" -> L("Odadan çıkardı")
        "premium_on" -> L("Premium verdi")
        "premium_off" -> L("Premium aldı")
        "rename" -> L("Kullanıcı adını değiştirdi")
        "avatar_create" -> L("Avatar ekledi")
        "avatar_seed" -> L("Örnek avatarları yükledi")
        "avatar_update" -> L("Avatarı düzenledi")
        "avatar_delete" -> L("Avatarı sildi")
        "avatar_activate" -> L("Avatarı aktif yaptı")
        "avatar_deactivate" -> L("Avatarı pasife aldı")
        "avatar_archive" -> L("Avatarı arşivledi")
        "ghost_on" -> L("Ghost mode açtı")
        "ghost_off" -> L("Ghost mode kapattı")
        "ghost_enter" -> L("Gizli olarak odaya girdi")
        "ghost_exit" -> L("Gizli olarak odadan çıktı")
        "ghost_reveal" -> L("Odada görünür oldu")
        "gold_bonus_on" -> L("Altın kampanyasını açtı")
        "gold_bonus_off" -> L("Altın kampanyasını kapattı")
        "prices_updated" -> L("Altın fiyatlarını değiştirdi")
        else -> action
    }
}
