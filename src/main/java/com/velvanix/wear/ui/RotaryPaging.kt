package com.velvanix.wear.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.rotary.RotaryScrollEvent
import androidx.compose.ui.input.rotary.onRotaryScrollEvent
import kotlinx.coroutines.channels.Channel
import kotlin.math.abs

/**
 * Rotary (crown) paging for the outer pager.
 *
 * Rotary events go to the focused pager. Each tick first scrolls the scrollable registered
 * for the current page; when that scrollable consumes nothing (it is at its top or bottom),
 * the rotation is handed to [RotaryPageGesture], which decides whether to step to the
 * previous or next page.
 */

/**
 * Scroll-state registry: each scrollable screen registers its ScrollableState
 * (via [RegisterPageScroll]) under the index of the page it lives on.
 */
val LocalPageScrolls = compositionLocalOf<SnapshotStateMap<Int, ScrollableState>?> { null }

/** Index of the page a composable lives on; -1 outside a [PageScope]. */
val LocalPageIndex = compositionLocalOf { -1 }

/**
 * Register the enclosing page's scrollable for rotary support.
 * No-op when either composition local is missing (screens used outside the pager).
 */
@Composable
fun RegisterPageScroll(state: ScrollableState) {
    val scrolls = LocalPageScrolls.current ?: return
    val pageIndex = LocalPageIndex.current
    if (pageIndex < 0) return
    DisposableEffect(scrolls, pageIndex, state) {
        scrolls[pageIndex] = state
        // Remove only if this page still maps to this state; a newer registration for the same
        // page may have replaced it, and must not be dropped.
        onDispose { if (scrolls[pageIndex] === state) scrolls.remove(pageIndex) }
    }
}

/** Provides [LocalPageIndex] so nested screens know which page they're on. */
@Composable
fun PageScope(
    index: Int,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(LocalPageIndex provides index, content = content)
}

/**
 * Layer rotary (crown) scrolling + edge-detection page switching on the outer pager.
 *
 * Returns the modifier for the pager and the scroll registry.
 */
@Composable
fun rememberRotaryPaging(pager: PagerState): Pair<Modifier, SnapshotStateMap<Int, ScrollableState>> {
    val scrolls = remember { mutableStateMapOf<Int, ScrollableState>() }
    val gesture = remember { RotaryPageGesture() }
    val focusRequester = remember { FocusRequester() }

    // Rotation events flow through a Channel and are consumed sequentially, one at a time.
    val events = remember { Channel<Float>(Channel.UNLIMITED) }
    LaunchedEffect(pager) {
        // Each delta is handled fully before the next, because scrollBy and animateScrollToPage
        // suspend this loop.
        for (delta in events) {
            val active = scrolls[pager.currentPage]
            var consumed = 0f
            // While the pager animates, currentPage is changing, so no list is scrolled and the
            // tick counts as unconsumed.
            if (active != null && !pager.isScrollInProgress) {
                consumed = active.scrollBy(delta)
            }
            val now = System.currentTimeMillis()
            // Sub-pixel leftovers count as nothing consumed, so a list resting at its end still
            // reaches the page gesture.
            if (abs(consumed) > 0.5f) {
                // A list scrolled: it's no longer stuck at an end.
                gesture.onListScrolled(now)
            } else if (!pager.isScrollInProgress) {
                // Asked only when the pager is idle, so ticks during an animation never queue
                // another page step.
                when (gesture.onUnconsumed(delta, now)) {
                    -1 -> if (pager.currentPage > 0) pager.animateScrollToPage(pager.currentPage - 1)
                    1 -> if (pager.currentPage < pager.pageCount - 1) pager.animateScrollToPage(pager.currentPage + 1)
                }
            }
        }
    }

    // New page → fresh gesture state, and give the pager the focus it needs to receive
    // rotary. Focus is best-effort; a failure is ignored.
    LaunchedEffect(pager.currentPage) {
        // Rotation gathered on the previous page must not carry over and trigger a second step.
        gesture.reset()
        try {
            focusRequester.requestFocus()
        } catch (_: Throwable) {
        }
    }

    val onRotaryEvent = remember(events) {
        { event: RotaryScrollEvent ->
            events.trySend(event.verticalScrollPixels)
            // The event is always consumed here; an unlimited channel never rejects it for
            // capacity.
            true
        }
    }

    // focusRequester comes before focusable so that it attaches to this focus target, which rotary
    // events need.
    val modifier = Modifier
        .onRotaryScrollEvent(onRotaryEvent)
        .focusRequester(focusRequester)
        .focusable()

    return modifier to scrolls
}
