package com.belrator.blurroom.presentation.components

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import com.belrator.blurroom.presentation.platform.screenHeightDp

/**
 * Caps a bottom sheet's content to a fraction of the screen height (via the shared
 * `screenHeightDp`). Default 0.85.
 */
@Composable
fun Modifier.sheetMaxHeight(fraction: Float = 0.85f): Modifier =
    heightIn(max = (screenHeightDp() * fraction).dp)

/**
 * Bottom-sheet scroll area. Provides:
 *  - a screen-derived `max` height (see [sheetMaxHeight]);
 *  - the drag-to-dismiss guard (see [sheetScrollGuard]) so a downward drag from the top drags
 *    the sheet while scrolling through content is untouched.
 */
@Composable
fun Modifier.sheetVerticalScroll(): Modifier {
    val scrollState = rememberScrollState()
    // Reads scrollState when called, not when created, so the once-remembered guard always sees
    // the current position.
    val atTop = remember(scrollState) { { scrollState.value == 0 } }
    return sheetMaxHeight()
        .nestedScroll(sheetScrollGuard(atTop))
        .verticalScroll(scrollState)
}

/**
 * The drag-to-dismiss guard for a lazy list: the list counts as at the top when its first item
 * is fully visible.
 */
@Composable
fun sheetScrollGuard(state: LazyListState): NestedScrollConnection {
    // Evaluated on each call, so the guard tests the list's live position rather than the position
    // at composition.
    val isAtTop = remember(state) {
        { state.firstVisibleItemIndex == 0 && state.firstVisibleItemScrollOffset == 0 }
    }
    return sheetScrollGuard(isAtTop)
}

/**
 * A nested scroll connection for bottom sheets that lets the sheet be dragged down only by a
 * gesture that started while the scrollable area was at the top. [isAtTop] should return true
 * only when the area itself is at the top.
 */
@Composable
fun sheetScrollGuard(
    isAtTop: () -> Boolean
): NestedScrollConnection =
    remember {
        // Remembered with no key, so the connection keeps the isAtTop lambda from the first
        // composition; later lambdas passed in are ignored.
        object : NestedScrollConnection {
            // Whether the current gesture started at the top is captured once, on its first
            // user-input scroll, and held until the fling ends.
            var inGesture = false
            var startedAtTop = false
            var draggedSheet = false

            override fun onPreScroll(
                available: Offset,
                source: NestedScrollSource
            ): Offset {
                // Fling-driven scrolls never open a gesture; only drag input samples the starting
                // position.
                if (source != NestedScrollSource.UserInput) return Offset.Zero
                if (!inGesture) {
                    inGesture = true
                    // Sampled before the child scrolls, so a drag that scrolls content back up to
                    // the top still counts as started mid-content.
                    startedAtTop = isAtTop()
                }
                return Offset.Zero
            }

            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource
            ): Offset {
                if (source != NestedScrollSource.UserInput) {
                    // Fling leftover: pass it on to the sheet only once this gesture is dragging
                    // the sheet; otherwise swallow it.
                    return if (draggedSheet) Offset.Zero else available
                }
                // A downward leftover is passed to the sheet only if the gesture started at the
                // top; a downward drag that started mid-content is swallowed.
                if (available.y > 0f) {
                    // Returning the whole leftover marks it consumed here, so the sheet receives
                    // none of it.
                    if (!startedAtTop) return available
                    draggedSheet = true
                }
                return Offset.Zero
            }

            override suspend fun onPostFling(
                consumed: Velocity,
                available: Velocity
            ): Velocity {
                // Captured before the reset below, which clears state so the next gesture samples
                // isAtTop afresh.
                val swallow = draggedSheet
                inGesture = false
                draggedSheet = false
                // Consuming all remaining velocity keeps the sheet from settling on a fling that
                // never dragged it.
                if (!swallow) return available
                // The sheet is being dragged: leave the remaining velocity to it.
                return Velocity.Zero
            }
        }
    }
