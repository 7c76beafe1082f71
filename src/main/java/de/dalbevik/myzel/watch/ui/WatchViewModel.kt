package de.dalbevik.myzel.watch.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.dalbevik.myzel.watch.LinkWatchBridge
import de.dalbevik.myzel.watch.WatchException
import de.dalbevik.myzel.watch.WatchStore
import de.dalbevik.myzel.watch.setup.WatchSetup
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** The watch screen: the setup assistant while no watch is set up or it is set up again, else its status. */
class WatchViewModel(
    private val setup: WatchSetup,
    private val bridge: LinkWatchBridge,
    private val store: WatchStore,
) : ViewModel() {
    val watch = store.watch
    val setupState = setup.state
    val wearUpdate = bridge.wearUpdate
    val askAfterInstall = store.askAfterInstall

    // Shown over a set-up watch after "set up again"; without a watch the screen shows the assistant anyway.
    private val _assistant = MutableStateFlow(false)
    val assistant = _assistant.asStateFlow()
    private val _justSetUp = MutableStateFlow(false)
    val justSetUp = _justSetUp.asStateFlow()
    private val _check = MutableStateFlow<CheckState>(CheckState.Idle)
    val check = _check.asStateFlow()

    /** Leaves the assistant for the set-up watch; false when there is none to go back to. */
    fun closeAssistant(): Boolean {
        if (!_assistant.value || store.watch.value == null) return false
        _assistant.value = false
        return true
    }

    fun startSearch() = setup.start()

    fun select(name: String) = setup.select(name)

    fun hideDevice(name: String) = setup.hide(name)

    /** Runs the setup; an empty [code] leaves out the pairing. */
    fun setUp(code: String) {
        viewModelScope.launch {
            setup.setUp(code)
            if (setup.state.value.finished) {
                _assistant.value = false
                _justSetUp.value = true
            }
        }
    }

    fun checkConnection() {
        _check.value = CheckState.Running
        viewModelScope.launch {
            _check.value = try {
                CheckState.Ok(bridge.check().info)
            } catch (e: WatchException) {
                CheckState.Failed(e.reason)
            } catch (e: IOException) {
                CheckState.Failed(WatchException.Reason.UNREACHABLE)
            }
        }
    }

    fun setAskAfterInstall(value: Boolean) = store.setAskAfterInstall(value)

    /** Lifts the pause after a failed update of the watch app, and connects, which updates it. */
    fun updateWatchApp() {
        bridge.retryWearUpdate()
        checkConnection()
    }

    fun setUpAgain() {
        setup.reset()
        _justSetUp.value = false
        _assistant.value = true
    }

    fun forget() {
        store.forget()
        _check.value = CheckState.Idle
        _justSetUp.value = false
    }

    override fun onCleared() = setup.stop()
}
