/*
 * Draws one chat row of an indexed lazy list: it reads the ChatPreview at the index, works out the
 * row's corner shape and pinned flag, and remembers the delete, pin, open and extend callbacks
 * before composing a SwipeToHideRow that wraps a MessageCard. The callbacks write state that other
 * code also holds: pendingDeleteChat for deletion and extendingId for the timer extension, which
 * the row reads back to decide whether it shows as extending. Each call must run inside
 * composition with a live Composer, because every step records or reuses remembered slots in a
 * fixed order.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.social.Pins
import com.belrator.blurroom.shared.social.PinsRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Row content for itemsIndexed over the ordered chats.
@Suppress("UNCHECKED_CAST")
class MessagesItemContent(
    private val items: List<ChatPreview>,
    private val orderedChats: List<ChatPreview>,
    private val pinnedChats: List<String>,
    private val myUid: String,
    private val scope: CoroutineScope,
    private val pinsRepo: PinsRepository,
    private val pins: State<Pins>,
    private val premium: State<Boolean>,
    private val pendingDeleteChat: MutableState<ChatPreview?>,
    private val snackbarHostState: SnackbarHostState,
    private val viewModel: MessagesViewModel,
    private val extendBusy: Boolean,
    private val navController: NavController,
    private val extendingId: MutableState<String>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    /**
     * Called by the lazy list once per index; only the scope and the index are compared for
     * skipping, while every other value comes from the fields captured when this instance was
     * built.
     */
    override fun invoke(
        `$this$itemsIndexed`: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        sourceInformation(`$composer`, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        var `$dirty` = `$changed`
        // Bits 2 and 4 describe the scope argument; if neither is set the caller gave no verdict,
        // so the composer is asked and 4 (changed) or 2 (same) is recorded.
        if (`$changed` and 6 == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(`$this$itemsIndexed`)) 4 else 2
        }
        // The index gets the same treatment in the 16/32 pair: index 3 after 3 records 16, and
        // index 3 after 2 records 32.
        if (`$changed` and 48 == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(index)) 32 else 16
        }
        // The body is skipped only when the dirty bits masked by 147 equal exactly 146, which
        // needs the "same" values 2 and 16 with bit 1 clear; a changed scope or index breaks that
        // equality and reruns the row.
        if (`$composer`.shouldExecute(`$dirty` and 147 != 146, `$dirty` and 1)) {
            // Trace events are recorded only while a trace is running, and each start is paired
            // with the traceEventEnd further down.
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996,
                    `$dirty`,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)"
                )
            }
            // The chat is read from items, but the last-row test below measures against
            // orderedChats, so the bottom rounding follows that list's length.
            val chat = this.items.get(index)
            // The replace group keeps this row's remembered slots together and is closed by
            // endReplaceGroup at the end of the same branch.
            `$composer`.startReplaceGroup(-158887008)
            sourceInformation(
                `$composer`,
                "CN(index,chat)*240@12225L28,241@12300L19,242@12350L1461,237@12068L1743:MessagesScreen.kt#oaxkjs"
            )
            val isFirst = index == 0
            val isLast = index == this.orderedChats.lastIndex
            // The pinned flag comes from pinnedChats by userId, not from pins, so a row shows as
            // pinned only once that list contains its user.
            val isPinned = this.pinnedChats.contains(chat.userId)
            // Corners run topStart, topEnd, bottomEnd, bottomStart: the first row rounds its top
            // by 22dp and the last row its bottom, while middle rows stay square; a list with one
            // chat is both first and last, so all four corners round.
            val rowShape: Shape = RoundedCornerShape(
                if (isFirst) 22.dp else 0.dp,
                if (isFirst) 22.dp else 0.dp,
                if (isLast) 22.dp else 0.dp,
                if (isLast) 22.dp else 0.dp
            )
            sourceInformationMarkerStart(`$composer`, -1667672177, "CC(remember):MessagesScreen.kt#9igjgp")
            // The lambda is rebuilt only when a different chat instance arrives or nothing is
            // remembered yet; otherwise the same lambda is returned, so SwipeToHideRow receives an
            // unchanged callback.
            val onDeleteChanged = `$composer`.changedInstance(chat)
            var onDeleteValue = `$composer`.rememberedValue()
            if (onDeleteChanged || onDeleteValue === Composer.Empty) {
                // Deleting only records the chat in pendingDeleteChat; nothing is removed in this
                // class.
                onDeleteValue = {
                    pendingDeleteChat.value = chat
                }
                `$composer`.updateRememberedValue(onDeleteValue)
            }
            val onDelete = onDeleteValue as () -> Unit
            sourceInformationMarkerEnd(`$composer`)
            sourceInformationMarkerStart(`$composer`, -1667669786, "CC(remember):MessagesScreen.kt#9igjgp")
            // The pin callback is recreated when the user id, scope, repository, pins or premium
            // state objects, or the chat change; togglePin receives all of these along with the
            // snackbar host.
            val onPinChanged = `$composer`.changed(myUid) or `$composer`.changedInstance(scope) or
                `$composer`.changedInstance(pinsRepo) or `$composer`.changed(pins) or
                `$composer`.changed(premium) or `$composer`.changedInstance(chat)
            var onPinValue = `$composer`.rememberedValue()
            if (onPinChanged || onPinValue === Composer.Empty) {
                onPinValue = {
                    togglePin(
                        myUid = myUid,
                        scope = scope,
                        pinsRepo = pinsRepo,
                        snackbarHostState = snackbarHostState,
                        pins = pins,
                        premium = premium,
                        chat = chat
                    )
                }
                `$composer`.updateRememberedValue(onPinValue)
            }
            val onPin = onPinValue as () -> Unit
            sourceInformationMarkerEnd(`$composer`)
            // SwipeToHideRow gets the shape and pinned flag for its own drawing and the two
            // remembered callbacks for its swipe actions, and the card is passed to it as
            // remembered composable content.
            SwipeToHideRow(
                rowShape = rowShape,
                isPinned = isPinned,
                onDelete = onDelete,
                onPinToggle = onPin,
                content = rememberComposableLambda(
                    224079263,
                    true,
                    { composer: Composer, changed: Int ->
                        sourceInformation(
                            composer,
                            "C250@12806L209,254@13069L678,243@12384L1397:MessagesScreen.kt#oaxkjs"
                        )
                        // The content body is skipped only when its low changed bits read exactly
                        // 2 and bit 1 is clear.
                        if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
                            if (isTraceInProgress()) {
                                traceEventStart(
                                    224079263,
                                    changed,
                                    -1,
                                    "com.belrator.blurroom.presentation.screens.messages.MessagesScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MessagesScreen.kt:243)"
                                )
                            }
                            // Only the row whose userId matches extendingId shows as extending,
                            // and only while extendBusy is true: with extendingId "u1" and busy
                            // set, row u1 gets true and every other row gets false.
                            val isBusyHere =
                                this@MessagesItemContent.extendBusy &&
                                    this@MessagesItemContent.extendingId.value == chat.userId
                            sourceInformationMarkerStart(composer, 591821744, "CC(remember):MessagesScreen.kt#9igjgp")
                            // The click callback is rebuilt when the view model, chat or nav
                            // controller instance changes.
                            val onClickChanged = composer.changedInstance(viewModel) or
                                composer.changedInstance(chat) or composer.changedInstance(navController)
                            var onClickValue = composer.rememberedValue()
                            if (onClickChanged || onClickValue === Composer.Empty) {
                                // The conversation is marked read before navigation; the route is
                                // "chat/" plus the userId, so user u1 opens "chat/u1".
                                onClickValue = {
                                    viewModel.markConversationRead(chat.userId)
                                    navController.navigate("chat/" + chat.userId)
                                }
                                composer.updateRememberedValue(onClickValue)
                            }
                            val onClick = onClickValue as () -> Unit
                            sourceInformationMarkerEnd(composer)
                            sourceInformationMarkerStart(composer, 591830629, "CC(remember):MessagesScreen.kt#9igjgp")
                            // extendBusy is part of the key because the lambda captures its value;
                            // without it, a callback remembered while busy would keep ignoring
                            // taps after the extension finishes.
                            val onExtendChanged = composer.changedInstance(viewModel) or
                                (composer.changed(extendBusy) or composer.changedInstance(chat)) or
                                composer.changedInstance(scope)
                            var onExtendValue = composer.rememberedValue()
                            if (onExtendChanged || onExtendValue === Composer.Empty) {
                                onExtendValue = {
                                    // Ignore taps while an extension is already running.
                                    if (!extendBusy) {
                                        // extendingId is set before the request so that isBusyHere
                                        // can pick out this row once extendBusy turns true.
                                        this@MessagesItemContent.extendingId.value = chat.userId
                                        viewModel.extendMessageTimer(
                                            peerUid = chat.userId,
                                            callback = { success: Boolean, msg: String? ->
                                                this@MessagesItemContent.scope.launch {
                                                    // showSnackbar suspends, so the callback launches it
                                                    // in scope; a message from the view model takes
                                                    // priority, and otherwise the success or failure
                                                    // fallback text is passed through L.
                                                    this@MessagesItemContent.snackbarHostState.showSnackbar(
                                                        msg
                                                            ?: L(
                                                                if (success) "Süre uzatıldı" else "Hata oluştu"
                                                            )
                                                    )
                                                }
                                            }
                                        )
                                    }
                                }
                                composer.updateRememberedValue(onExtendValue)
                            }
                            val onExtend = onExtendValue as () -> Unit
                            sourceInformationMarkerEnd(composer)
                            // drawDivider is false only on the last row, so no line is drawn under
                            // the rounded bottom; the changed argument combines the stability flag
                            // of ChatPreview with that of MessagesViewModel shifted left by 6.
                            MessageCard(
                                chat = chat,
                                isPinned = isPinned,
                                viewModel = this@MessagesItemContent.viewModel,
                                shape = rowShape,
                                drawDivider = !isLast,
                                isExtending = isBusyHere,
                                onClick = onClick,
                                onExtend = onExtend,
                                `$composer` = composer,
                                `$changed` = ChatPreview.`$stable` or (MessagesViewModel.`$stable` shl 6),
                                `$default` = 0
                            )
                            // This closes the trace opened above only while tracing is on,
                            // matching the start call.
                            if (isTraceInProgress()) {
                                traceEventEnd()
                            }
                        } else {
                            // Skipping keeps the card composed last time and runs none of the
                            // remember blocks.
                            composer.skipToGroupEnd()
                        }
                    },
                    `$composer`,
                    54
                ),
                `$composer` = `$composer`,
                `$changed` = 24576
            )
            // This call must stay in the executing branch to match startReplaceGroup, because the
            // skip branch never opens a group.
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // When the scope and index are unchanged, the row's previous composition is reused and
            // the remembered callbacks are not rebuilt.
            `$composer`.skipToGroupEnd()
        }
    }
}
