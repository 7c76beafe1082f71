package de.dalbevik.myzel.ui.details

import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import de.dalbevik.design.theme.emphasizedSpec
import de.dalbevik.myzel.watch.PairedWatch
import de.dalbevik.myzel.watch.WatchApp
import de.dalbevik.myzel.watch.WatchInstallHandle
import dev.chrisbanes.haze.HazeState
import org.evvero.R
import org.evvero.database.AppVersion
import org.evvero.install.InstallState
import org.evvero.ui.details.LoadedAppDetailsItem

@Composable
private fun WatchCard(
    watchApp: WatchApp,
    isOtherSigner: Boolean,
    handle: WatchInstallHandle?,
    item: LoadedAppDetailsItem,
    latestVersion: AppVersion?,
    watch: PairedWatch?,
    columnScope: ColumnScope,
) {
    InfoRow(stringResource(R.string.myzel_details_watch_version)) {
        WatchCardVersion(latestVersion, watchApp, this)
    }
    val subtitle =
        when {
            // Watch-only takes priority over the other-signer note.
            watchApp.watchOnly -> R.string.myzel_details_watch_only_text
            isOtherSigner -> R.string.myzel_details_watch_other_signer
            else -> R.string.myzel_details_watch_text
        }
    WatchNote(stringResource(subtitle))
    // Without a handle or loaded versions, only the version row and note are shown, with no
    // actions.
    if (handle == null || item.versions == null) return
    Column(
        modifier = Modifier.padding(top = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The order matters: a missing watch is reported before a missing compatible version.
        when {
            watch == null -> WatchNote(stringResource(R.string.myzel_details_watch_set_up_first))
            latestVersion == null -> WatchNote(
                stringResource(R.string.myzel_details_watch_no_version, watch.sdk),
            )
            else -> {
                val lifecycleOwner = LocalLifecycleOwner.current
                val lifecycle = lifecycleOwner.lifecycle
                val keepChecking = handle.keepChecking
                // re-check the watch state whenever the page is resumed
                LaunchedEffect(watch.keyId) {
                    lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                        keepChecking()
                    }
                }
                WatchActions(handle, latestVersion)
                AskAfterPhoneInstall(item, handle, latestVersion)
            }
        }
    }
}

@Composable
fun BottomPills(
    item: LoadedAppDetailsItem,
    hazeState: HazeState,
    actionsVisible: Boolean,
    modifier: Modifier,
) {
    val context = LocalContext.current
    AnimatedVisibility(
        visible = actionsVisible,
        modifier = modifier,
        enter = slideInVertically(emphasizedSpec()) { slideInOffset(it) } +
            fadeIn(emphasizedSpec()),
        exit = slideOutVertically(emphasizedSpec()) { slideOutOffset(it) } +
            fadeOut(emphasizedSpec()),
    ) {
        BottomPillsContent(hazeState, item, context, scope = this)
    }
}

/**
 * Collects all installation state change effects.
 * This handles:
 * - Automatic user confirmation for [InstallState.UserConfirmationNeeded]
 * - Showing error dialogs
 */
@Composable
fun InstallStateEffects(item: LoadedAppDetailsItem) {
    var showInstallError by remember { mutableStateOf(false) }

    // handle most of the installation states right here
    LaunchedEffect(item.installState) {
        val state = item.installState
        if (state is InstallState.UserConfirmationNeeded) {
            Log.i("AppDetailsPage", "Requesting user confirmation... $state")
            item.actions.requestUserConfirmation(state)
        } else if (state is InstallState.Error) {
            showInstallError = true
        }
    }

    // handle error after successful download or some more install steps
    val owner = LocalLifecycleOwner.current
    // The state holder is read inside the effect, so it sees the latest install state without
    // restarting the effect on each change.
    val curInstallState = rememberUpdatedState(item.installState)
    // This counter only grows. It is bumped whenever an Error or Success is acted on during a
    // resumed check.
    val otherState = remember { mutableIntStateOf(0) }
    // Keyed on the lifecycle owner only. A new owner removes the old observer and registers a
    // fresh one.
    DisposableEffect(owner) {
        installStateDisposable(owner, item, curInstallState, otherState, this)
    }

    val error = item.installState
    // The dialog needs both the flag and a current Error. If the state moved on, the dialog hides
    // without resetting the flag.
    if (showInstallError && error is InstallState.Error) {
        InstallErrorDialog(item.name, error.msg) {
            // Dismissing only clears the flag. The Error state itself stays on item.
            showInstallError = false
        }
    }
}

/**
 * The slide starts at half the height, for example 400 px tall gives a 200 px offset.
 */
private fun slideInOffset(fullHeight: Int): Int = fullHeight / 2

private fun slideOutOffset(fullHeight: Int): Int = fullHeight / 2

private fun installStateDisposable(
    owner: LifecycleOwner,
    item: LoadedAppDetailsItem,
    curInstallState: State<InstallState>,
    otherState: MutableIntState,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    // When on another page, don't handle automatically and leave it to the system
    var isActive = false

    val observer =
        LifecycleEventObserver { _, event ->
            isActive = when (event) {
                Lifecycle.Event.ON_RESUME -> true
                Lifecycle.Event.ON_PAUSE -> false
                else -> isActive
            }
        }

    // Adding the observer replays the lifecycle events up to the owner's current state right away,
    // so if the page is already resumed, isActive becomes true before the check below.
    owner.lifecycle.addObserver(observer)

    // only react if the current state has changed
    var currentState: InstallState? = null

    // observe every recomposition when resumed again
    otherState.intValue
    // This check runs once, when the effect is created for this owner. Later ON_RESUME/ON_PAUSE
    // events only flip isActive for this captured observer.
    if (isActive) {
        val state = curInstallState.value
        // currentState starts as null here, so any non-null state passes on the first run.
        if (currentState != state) {
            currentState = state
            when (state) {
                // handle error as soon as we resume
                is InstallState.Error -> {
                    // The counter is bumped before the action, so holders of otherState see a
                    // change for each handled Error or Success.
                    otherState.intValue += 1
                    item.actions.cancelDownload()
                }
                // handle process next steps after success
                InstallState.Success -> {
                    otherState.intValue += 1
                    item.actions.processNextStep()
                }
                // nothing to do otherwise
                else -> { }
            }
        }
    }

    return object : DisposableEffectResult {
        override fun dispose() {
            // Removing the observer on dispose keeps the lifecycle from holding onto this item and
            // its state.
            owner.lifecycle.removeObserver(observer)
        }
    }
}
