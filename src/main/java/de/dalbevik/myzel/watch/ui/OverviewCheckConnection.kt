/*
 * Exposes the view model's connection check as a plain no-argument callback.
 */
package de.dalbevik.myzel.watch.ui

class OverviewCheckConnection(private val viewModel: WatchViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.checkConnection()
    }
}
