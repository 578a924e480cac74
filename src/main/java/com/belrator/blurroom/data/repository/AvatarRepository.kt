/*
 * Wraps the backend avatar endpoints in suspend calls that return Result, and caches the first
 * page of each catalog query for a limited time. Catalog reads go through page, which can answer
 * cursor 0 from firstPages. Each write method clears that cache, so the next first-page load
 * fetches fresh data.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.AvatarItem
import com.belrator.blurroom.data.model.AvatarPage
import com.belrator.blurroom.data.remote.AvatarAcquireRequest
import com.belrator.blurroom.data.remote.AvatarActiveRequest
import com.belrator.blurroom.data.remote.AvatarEquipRequest
import com.belrator.blurroom.data.remote.AvatarGiftRequest
import com.belrator.blurroom.data.remote.AvatarIdRequest
import com.belrator.blurroom.data.remote.AvatarSaveRequest
import com.belrator.blurroom.data.remote.BackendApi
import com.belrator.blurroom.data.remote.backendCall
import com.belrator.blurroom.shared.format.nowMillis

class AvatarRepository(private val backend: BackendApi) {

    /**
     * A null category and a named category give different keys, so their cached pages are kept
     * apart.
     */
    private data class Key(val kind: String, val filter: String, val category: String?)

    /**
     * Holds the nowMillis time at which each page was stored, paired with that page.
     */
    private val firstPages = mutableMapOf<Key, Pair<Long, AvatarPage>>()

    suspend fun page(
        kind: String,
        filter: String,
        category: String?,
        cursor: Int,
        force: Boolean = false,
    ): Result<AvatarPage> = runCatching {
        val key = Key(kind, filter, category)
        if (cursor == 0 && !force) {
            // Returns the cached page only while it is younger than CACHE_MS. For example, a page
            // stored at 1,000 is returned at 100,000 (age 99,000), but at 121,000 its age is
            // 120,000, which is not less, so it is fetched again.
            firstPages[key]?.let { (at, cached) -> if (nowMillis() - at < CACHE_MS) return@runCatching cached }
        }
        val loaded = backendCall {
            backend.avatarCatalog(kind, filter, category, cursor, PAGE_SIZE)
        }
        /**
         * Only cursor 0 is stored, including on a forced load, so forcing also renews the cache.
         */
        if (cursor == 0) firstPages[key] = nowMillis() to loaded
        loaded
    }

    fun invalidate() { firstPages.clear() }

    /**
     * The invalidate call sits in also, after runCatching, so it clears the cache even when the
     * call fails.
     */
    suspend fun acquire(id: String): Result<Int> = runCatching {
        backendCall { backend.acquireAvatar(AvatarAcquireRequest(id)) }.goldBalance
    }.also { invalidate() }

    suspend fun gift(id: String, toUserId: String): Result<Int> = runCatching {
        backendCall { backend.giftAvatar(AvatarGiftRequest(id, toUserId)) }.goldBalance
    }.also { invalidate() }

    /** Equips the given asset and returns its URL. */
    suspend fun equip(kind: String, id: String?): Result<String> = runCatching {
        backendCall { backend.equipAvatar(AvatarEquipRequest(kind, id)) }.url
    }.also { invalidate() }

    // -- admin --

    suspend fun adminList(): Result<List<AvatarItem>> = runCatching {
        backendCall { backend.adminAvatars() }.items
    }

    suspend fun adminSave(req: AvatarSaveRequest): Result<AvatarItem> = runCatching {
        backendCall { backend.adminSaveAvatar(req) }
    }.also { invalidate() }

    /**
     * The explicit Unit type discards the response body.
     */
    suspend fun adminSetActive(id: String, active: Boolean): Result<Unit> = runCatching<Unit> {
        backendCall { backend.adminSetAvatarActive(AvatarActiveRequest(id, active)) }
    }.also { invalidate() }

    suspend fun adminRemove(id: String): Result<String> = runCatching {
        backendCall { backend.adminRemoveAvatar(AvatarIdRequest(id)) }.message
    }.also { invalidate() }

    suspend fun adminSeed(): Result<Int> = runCatching {
        backendCall { backend.adminSeedAvatars() }.added
    }.also { invalidate() }

    companion object {
        const val PAGE_SIZE = 24
        /**
         * 120,000 ms is two minutes.
         */
        private const val CACHE_MS = 120_000L
    }
}
