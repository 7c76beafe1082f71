/*
 * Passes each Boolean it receives straight to the view model's setAskAfterInstall.
 */
package de.dalbevik.myzel.watch.ui

class OverviewSetAskAfterInstall(private val viewModel: WatchViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setAskAfterInstall(value)
    }
}
