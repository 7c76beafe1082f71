/*
 * A predicate that is true as long as a reach value differs from the stored one.
 */
package de.dalbevik.myzel.watch

internal class WatchInstallerKeepCheckingPredicate(private val reach: WatchReach) : suspend (WatchReach) -> Boolean {
    override suspend fun invoke(value: WatchReach): Boolean {
        return value != reach
    }
}
