package de.dalbevik.myzel.ui.details

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Disposable that removes a [LifecycleEventObserver] from a [LifecycleOwner] when disposed.
 */
private class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Must run when the effect leaves composition; otherwise the observer keeps the owner's
     * lifecycle referencing it and keeps firing.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
