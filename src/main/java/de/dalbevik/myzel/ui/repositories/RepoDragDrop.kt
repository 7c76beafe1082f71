/*
 * Adds long-press drag reordering to a lazy list. dragContainer, applied to the list, passes
 * pointer gestures to a DragDropState. DraggableItem reads that state's dragging index and offsets
 * to lift and move each row. rememberDragDropState builds the state once per list state and runs a
 * loop that applies the scroll amounts the state sends to the list.
 */
package de.dalbevik.myzel.ui.repositories

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.zIndex

@Composable
fun rememberDragDropState(
  lazyListState: LazyListState,
  canBeDragged: (key: Any) -> Boolean,
  onMoved: (fromKey: Any, toKey: Any) -> Unit,
  onFinished: (fromKey: Any, toKey: Any) -> Unit
): DragDropState {
  val scope = rememberCoroutineScope()
  // rememberUpdatedState lets the state, created only once per lazyListState, still call the
  // newest lambdas after recomposition without being rebuilt.
  val canDragState = rememberUpdatedState(canBeDragged)
  val onMoveState = rememberUpdatedState(onMoved)
  val onSwapState = rememberUpdatedState(onFinished)
  val state =
    remember(lazyListState) {
      DragDropState(
        state = lazyListState,
        canDrag = { canDragState.value(it) },
        scope = scope,
        onMove = { f, t -> onMoveState.value(f, t) },
        onSwap = { f, t -> onSwapState.value(f, t) }
      )
    }
  // Scrolls the list by every amount the drag state requests while dragging near the edges
  LaunchedEffect(state) {
    // receive suspends between requests; the loop ends only when the effect leaves composition or
    // its key changes, which cancels it.
    while (true) {
      val diff = state.scrollChannel.receive()
      lazyListState.scrollBy(diff)
    }
  }
  return state
}

@Composable
fun LazyItemScope.DraggableItem(
  state: DragDropState,
  index: Int,
  modifier: Modifier = Modifier,
  content: @Composable ColumnScope.(isDragging: Boolean) -> Unit
) {
  val dragging = index == state.draggingItemIndex
  val haptic = LocalHapticFeedback.current
  LaunchedEffect(dragging) {
    if (dragging) haptic.performHapticFeedback(HapticFeedbackType.LongPress)
  }
  val draggingModifier =
    if (dragging) {
      // zIndex 1 draws the lifted row above its neighbours; the offset is read inside the
      // graphicsLayer block, so drag movement redraws without new layout.
      Modifier.zIndex(1f).graphicsLayer { translationY = state.draggingItemOffset }
    } else if (index == state.previousIndexOfDraggedItem) {
      // The item that was just dropped stays on top while it settles into place
      Modifier.zIndex(1f).graphicsLayer {
        translationY = state.previousItemOffset.value
      }
    } else {
      Modifier
    }

  Column(
    modifier = modifier.then(draggingModifier),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    // The flag is passed on so the row's content can style itself while lifted.
    content(dragging)
  }
}

fun Modifier.dragContainer(dragDropState: DragDropState): Modifier {
  return pointerInput(dragDropState) {
    // Dragging starts only after a long press, so plain swipes still scroll the list; consuming
    // each change keeps the list from also reacting, and a cancelled gesture goes to
    // onDragInterrupted instead of onDragEnd.
    detectDragGesturesAfterLongPress(
      onDragStart = { offset -> dragDropState.onDragStart(offset) },
      onDrag = { change, offset ->
        change.consume()
        dragDropState.onDrag(offset = offset)
      },
      onDragEnd = { dragDropState.onDragEnd() },
      onDragCancel = { dragDropState.onDragInterrupted() }
    )
  }
}
