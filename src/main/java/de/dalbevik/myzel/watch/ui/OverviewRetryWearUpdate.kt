/*
 * Exposes the view model's watch app update as a plain no-argument callback.
 */
package de.dalbevik.myzel.watch.ui

class OverviewRetryWearUpdate(private val viewModel: WatchViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.updateWatchApp()
    }
}
