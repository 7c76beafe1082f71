/*
 * Pairs an update source, a handler and a mutable config, runs blocks inside a child coroutine
 * scope while flagging running, and lets dispatchAll run a batch's actions in list order.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

abstract class AbstractUpdateRunner(
    val source: UpdateSource,
    val handler: suspend CoroutineScope.() -> Unit,
    var config: UpdateConfig,
) {
    /** true, solange [run] einen Block ausführt. */
    var running: Boolean = false

    val slot = TaggedValue(3)

    companion object {
        @JvmStatic
        fun dispatchAll(batch: UpdateBatch) {
            val actions = batch.actions
            var i = 0
            // Actions run strictly in index order. An element that is not an UpdateAction throws
            // ClassCastException and stops the remaining ones.
            while (i < actions.size) {
                (actions[i] as UpdateAction).run()
                i++
            }
        }
    }

    suspend fun run(block: suspend CoroutineScope.() -> Unit) {
        running = true
        // coroutineScope returns only after the block and every coroutine it launched have
        // completed.
        try {
            coroutineScope { block() }
        } finally {
            running = false
        }
    }
}
