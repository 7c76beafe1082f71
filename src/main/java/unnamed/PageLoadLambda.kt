/*
 * Wraps a PageLoader as a suspending block over a CoroutineScope, so coroutine builders can run
 * one of its loads.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

// Runs one of the loader's two suspending loads; variant 0 picks load, any other value loadAlternate.
internal class PageLoadLambda(val loader: PageLoader, val variant: Int) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends the calling coroutine until the chosen load finishes; any exception it throws
     * reaches the caller.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when(variant) {
            0 -> loader.load()
            else -> loader.loadAlternate()
        }
    }
}
