package de.dalbevik.myzel.ui.repositories

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * The drag of one list item, by item key: [onMove] as the dragged item passes another one,
 * [onSwap] with the dragged item's key and the key of the item that stood at its new place when
 * the drag ends.
 */
class DragDropState(
  private val state: LazyListState,
  private val canDrag: (Any) -> Boolean,
  private val scope: CoroutineScope,
  private val onMove: (Any, Any) -> Unit,
  private val onSwap: (Any, Any) -> Unit,
) {
  /** Amounts the list is to scroll by while an item is dragged past its edges. */
  val scrollChannel = Channel<Float>(Channel.CONFLATED)

  var draggingItemIndex by mutableStateOf<Int?>(null)
    private set
  private var draggingItemKey: Any? = null
  private var startIndex = 0
  private var draggedDelta by mutableFloatStateOf(0f)
  private var initialOffset by mutableIntStateOf(0)

  private val draggingItemInfo: LazyListItemInfo?
    get() = state.layoutInfo.visibleItemsInfo.firstOrNull { it.index == draggingItemIndex }

  /** How far the dragged item is drawn from its place in the list. */
  val draggingItemOffset: Float
    get() = draggingItemInfo?.let { initialOffset + draggedDelta - it.offset } ?: 0f

  /** The item dropped last, while it settles into its place. */
  var previousIndexOfDraggedItem by mutableStateOf<Int?>(null)
    private set
  val previousItemOffset = Animatable(0f)

  fun onDragStart(offset: Offset) {
    state.layoutInfo.visibleItemsInfo
      .firstOrNull { offset.y.toInt() in it.offset..(it.offset + it.size) && canDrag(it.key) }
      ?.also {
        draggingItemIndex = it.index
        draggingItemKey = it.key
        startIndex = it.index
        initialOffset = it.offset
      }
  }

  fun onDrag(offset: Offset) {
    draggedDelta += offset.y
    val dragged = draggingItemInfo ?: return
    val start = dragged.offset + draggingItemOffset
    val end = start + dragged.size
    val middle = (start + end) / 2f
    val target = state.layoutInfo.visibleItemsInfo.firstOrNull {
      middle.toInt() in it.offset..(it.offset + it.size) && it.index != dragged.index && canDrag(it.key)
    }
    if (target != null) {
      // keeps the first visible item in place, so the list doesn't jump with the moved item
      if (dragged.index == state.firstVisibleItemIndex || target.index == state.firstVisibleItemIndex) {
        scope.launch { state.scrollToItem(state.firstVisibleItemIndex, state.firstVisibleItemScrollOffset) }
      }
      onMove(dragged.key, target.key)
      draggingItemIndex = target.index
    } else {
      val overscroll = when {
        draggedDelta > 0 -> (end - state.layoutInfo.viewportEndOffset).coerceAtLeast(0f)
        draggedDelta < 0 -> (start - state.layoutInfo.viewportStartOffset).coerceAtMost(0f)
        else -> 0f
      }
      if (overscroll != 0f) scrollChannel.trySend(overscroll)
    }
  }

  fun onDragEnd() = onDragInterrupted()

  /** Ends the drag; the list already shows the new order, so it is handed on either way. */
  fun onDragInterrupted() {
    val index = draggingItemIndex
    val key = draggingItemKey
    if (index != null && key != null) {
      previousIndexOfDraggedItem = index
      val settleFrom = draggingItemOffset
      scope.launch {
        previousItemOffset.snapTo(settleFrom)
        previousItemOffset.animateTo(0f, spring(stiffness = Spring.StiffnessMediumLow, visibilityThreshold = 1f))
        previousIndexOfDraggedItem = null
      }
      // the items between the old and the new place moved one step towards the old place
      val step = if (index > startIndex) -1 else if (index < startIndex) 1 else 0
      val toKey = state.layoutInfo.visibleItemsInfo.firstOrNull { it.index == index + step }?.key
      onSwap(key, if (step == 0) key else toKey ?: key)
    }
    draggingItemIndex = null
    draggingItemKey = null
    draggedDelta = 0f
    initialOffset = 0
  }
}
