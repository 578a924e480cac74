/*
 * Keeps an in-memory cache of each user's display look (avatar, frame, badges, name, level), built
 * from Firestore "users" documents. Callers read the cache through look or liveName, and ask for a
 * one-shot reload with request, which skips a uid read within the last TTL_MS. A screen that calls
 * watch gets a live listener per uid, shared through a reference count and closed LINGER_MS after
 * the last unwatch. Every path ends in remember or override, which write looks and stamp
 * fetchedAt, so all writes reset the freshness window.
 */
package com.belrator.blurroom.presentation.components

import androidx.compose.runtime.mutableStateMapOf
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.logFirestore
import com.belrator.blurroom.shared.firebase.millis
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.shared.profile.Levels
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import java.util.HashMap
import java.util.HashSet

/**
 * Uygulamanın görünür avatar kaynağı. Bir uid en fazla [TTL_MS] aralıkla
 * yüklenir; arada buradan gelir. Tek istisna [watch] ile izlenen
 * profildir (aşağıda kendi bölümünde).
 */
object AvatarDirectory {

    /**
     * Only reads the cache and never triggers a load; it is null until remember, override or a
     * listener has stored this uid.
     */
    fun look(uid: String): Look? = looks[uid]

    data class Look(
        val avatarUrl: String,
        val frameUrl: String,
        val premium: Boolean = false,
        val verified: Boolean = false,
        val restrictedUntil: Long = 0L,
        val name: String = "",
        /** profile avatarEffect. */
        val avatarEffect: String = "",
        val level: Int = 1,
    ) {
        /**
         * Compared with the clock on every read, so a restriction lapses on its own without a
         * reload.
         */
        val restricted: Boolean
            get() = restrictedUntil > nowMillis()
    }

    /**
     * A premium-only avatar or frame becomes blank for a non-premium user, and the effect is
     * dropped whenever the avatar is blank, for example avatarPremium=true and isPremium=false
     * gives avatarUrl "" and avatarEffect "".
     */
    fun lookOf(user: User): Look {
        // Profili premium değilken premium biçimi kullanmıyoruz.
        val avatarUrl = if (user.avatarPremium && !user.isPremium) "" else user.avatarUrl
        return Look(
            avatarUrl = avatarUrl,
            frameUrl = if (user.framePremium && !user.isPremium) "" else user.frameUrl,
            premium = user.isPremium,
            verified = user.phoneVerified,
            restrictedUntil = user.reportedRestrictionUntil?.millis ?: 0L,
            name = user.username,
            avatarEffect = if (avatarUrl.isBlank()) "" else user.avatarEffect,
            level = Levels.levelFor(user.xp),
        )
    }

    /**
     * Stamping fetchedAt here makes request skip this uid for the next TTL_MS.
     */
    fun remember(user: User) {
        if (user.uid.isBlank()) return
        looks[user.uid] = lookOf(user)
        fetchedAt[user.uid] = nowMillis()
    }

    /**
     * Bilinen görünümü verilen alanlarla yerel olarak günceller; null
     * bırakılan alanlar olduğu gibi kalır.
     */
    fun override(
        uid: String,
        avatarUrl: String? = null,
        frameUrl: String? = null,
        avatarEffect: String? = null,
    ) {
        // An unknown uid starts from a blank Look, so premium, verified, name and level take their
        // defaults.
        val current = looks[uid] ?: Look("", "")
        looks[uid] = current.copy(
            avatarUrl = avatarUrl ?: current.avatarUrl,
            frameUrl = frameUrl ?: current.frameUrl,
            avatarEffect = avatarEffect ?: current.avatarEffect,
        )
        // The stamp stops request from overwriting this local change within TTL_MS, but a live
        // listener can still replace it.
        fetchedAt[uid] = nowMillis()
    }

    /** Bilinen, boş olmayan kullanıcı adı; yoksa null. */
    fun liveName(uid: String): String? = look(uid)?.name?.takeIf { it.isNotBlank() }

    // --------------------------------------------------------------------
    // İzlenen profil
    // --------------------------------------------------------------------
    //
    // İzlenen bir uid'in profil dokümanı canlı dinlenir:
    //
    //   - Sayımlı: aynı uid'i birden çok ekran izleyebilir; dinleyici ancak
    //     sonuncusu bıraktığında kapanır.
    //   - Ertelenmeli kapanış: sayım sıfıra düşünce dinleyici LINGER_MS daha
    //     açık kalır; bu arada yeniden izlenirse kapanış iptal edilir.
    //   - Sınırlı: yalnızca UID biçimine uyan uid'ler izlenir.

    fun watch(uid: String) {
        if (!uid.matches(UID)) return
        watchers[uid] = (watchers[uid] ?: 0) + 1
        // Cancelling a pending stop here keeps a lingering listener open instead of closing and
        // reopening it.
        stopJobs.remove(uid)?.cancel()
        // At most one listener per uid, however many watchers there are.
        if (liveJobs[uid]?.isActive == true) return
        liveJobs[uid] = scope.launch {
            Firebase.firestore.collection("users").document(uid).snapshots
                .catch { /* erişilemiyor; akış sessizce biter */ }
                .collect { snapshot ->
                    if (!snapshot.exists) return@collect
                    val user: User? = try {
                        snapshot.data<User>(ServerTimestampBehavior.ESTIMATE)
                    } catch (e: Exception) {
                        logFirestore(L("{0} okunamadı", snapshot.reference.path), e)
                        null
                    }
                    // The key comes from the watched uid, not the document's own field, so the
                    // cache entry always lands under the uid that was watched.
                    if (user != null) remember(user.copy(uid = uid))
                }
        }
    }

    fun unwatch(uid: String) {
        // Unwatching a uid that has no count does nothing, so extra calls cannot go below zero.
        val n = watchers[uid] ?: return
        val left = n - 1
        if (left > 0) {
            watchers[uid] = left
            return
        }
        watchers.remove(uid)
        // Example: two watches then two unwatches take the count 2, 1, then remove it, and only
        // the second unwatch schedules this stop.
        stopJobs[uid] = scope.launch {
            delay(LINGER_MS)
            // The listener is cancelled only if no watch re-registered the uid during the delay.
            if (watchers[uid] == null) liveJobs.remove(uid)?.cancel()
            stopJobs.remove(uid)
        }
    }

    fun request(uid: String) {
        // A watched uid is already kept current by its listener.
        if (liveJobs[uid]?.isActive == true) return // izlenen zaten yüklü ve taze
        if (!uid.matches(UID)) return // geçersiz uid
        if (uid in inFlight) return
        // Son okuma TTL_MS'den yeniyse tekrar okunmaz.
        val checked = fetchedAt[uid]
        // Example: a read at t=1000 and a request at t=100000 differ by 99000, which is under
        // 120000, so the request returns.
        if (checked != null && nowMillis() - checked < TTL_MS) return
        // Blocks a second concurrent read of the same uid until this one finishes.
        inFlight += uid
        // Çağıranın kapsamından bağımsız: bileşen ayrılsa da okuma bitmeli.
        MainScope().launch {
            try {
                val doc = Firebase.firestore.collection("users").document(uid).get()
                val user: User? = if (doc.exists) {
                    try {
                        doc.data<User>(ServerTimestampBehavior.ESTIMATE)
                    } catch (e: Exception) {
                        logFirestore(L("{0} okunamadı", doc.reference.path), e)
                        null
                    }
                } else {
                    null
                }
                // A missing or unreadable document still stamps fetchedAt, so it is not retried
                // within TTL_MS, and its old look stays in place.
                if (user != null) remember(user.copy(uid = uid)) else fetchedAt[uid] = nowMillis()
            } catch (e: Exception) {
                // Okuma başarısızsa fetchedAt yazılmaz; sonraki istek yeniden dener.
            } finally {
                inFlight -= uid
            }
        }
    }

    /**
     * A Compose state map, so composables that read a look recompose when its entry changes.
     */
    private val looks = mutableStateMapOf<String, Look>()
    private val fetchedAt = HashMap<String, Long>()
    private val inFlight = HashSet<String>()
    private val UID = Regex("^[A-Za-z0-9]{20,40}$")
    // Uygulama ömürlü: izleyici ve kapanış zamanlayıcısı, herhangi bir composable
    // kapsamından bağımsız olarak iş bekleyebilir.
    private val scope = MainScope()
    private val watchers = HashMap<String, Int>()
    private val liveJobs = HashMap<String, Job>()
    /**
     * A job sits here only while an unwatched uid is lingering before its listener in liveJobs is
     * closed.
     */
    private val stopJobs = HashMap<String, Job>()

    // Bir uid 2 dk içinde yeniden okunmaz; izlenen profil bırakıldıktan
    // sonra 30 sn daha dinlenir.
    private const val TTL_MS = 120_000L
    private const val LINGER_MS = 30_000L
}
