/*
 * Draws one admin user card for each lazy-list index and binds the shared callbacks to that
 * index's user. For an index it reads the user, checks ban and permanent-moderator status, and
 * wraps each callback together with the user in a remembered object. It then passes these to
 * AdminUserCard along with myLevel.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.belrator.blurroom.data.model.User

/** Kullanıcı listesindeki her öğe için AdminUserCard'ı çizer. */
class UsersTabItemContent(
    private val items: List<User>,
    private val isBanned: (User) -> Boolean,
    private val myLevel: Int,
    private val onActions: (User) -> Unit,
    private val onSetPremium: (User, Boolean) -> Unit,
    private val onSetAdmin: (User, Boolean) -> Unit,
    private val onAddGold: (User, Int) -> Unit,
    private val onAccessLog: (User) -> Unit,
    private val permModIds: Set<String>,
    private val onTogglePermMod: (User, Set<String>) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, idx: Int) {
        val u = items[idx]
        val banned = isBanned(u)
        // Because the callback and the user are keys, each wrapper keeps the same instance across
        // recompositions until one of them changes.
        val oa = remember(onActions, u) { OnActionsCallback(onActions, u) }
        val osp = remember(onSetPremium, u) { OnSetPremiumCallback(onSetPremium, u) }
        val osa = remember(onSetAdmin, u) { OnSetAdminCallback(onSetAdmin, u) }
        val oag = remember(onAddGold, u) { OnAddGoldCallback(onAddGold, u) }
        val oal = remember(onAccessLog, u) { OnAccessLogCallback(onAccessLog, u) }
        val isPermMod = u.uid in permModIds
        // permModIds is also a key, so this wrapper is rebuilt whenever the moderator set changes.
        val otpm = remember(onTogglePermMod, u, permModIds) {
            OnTogglePermModCallback(onTogglePermMod, u, permModIds)
        }
        AdminUserCard(u, banned, myLevel, oa, osp, osa, oag, oal, isPermMod, otpm)
    }
}
