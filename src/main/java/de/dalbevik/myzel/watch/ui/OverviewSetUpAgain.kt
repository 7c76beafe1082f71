/*
 * Exposes the view model's setUpAgain as a plain no-argument callback.
 */
package de.dalbevik.myzel.watch.ui

class OverviewSetUpAgain(private val viewModel: WatchViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.setUpAgain()
    }
}
