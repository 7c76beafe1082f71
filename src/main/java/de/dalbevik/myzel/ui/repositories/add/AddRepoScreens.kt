/*
 * Builds the Compose screens for adding a repository: address entry with QR scanning, the failure
 * screen, the progress screen and the preview of a fetched repository with its state card. In the
 * intro form, the QR scanner and the typed or pasted address both end in the caller's onAddRepo.
 * On a network whose state asks for a warning, that call is first stored as a pending action and
 * runs only after the metered connection dialog is confirmed. The preview screen reads one
 * Fetching snapshot and derives from its FetchResult whether the repository is new, which card
 * status and hint to show, and whether the main button adds or opens the repository.
 * FetchResult.buttonText maps each result to the string resource used for that button.
 */
package de.dalbevik.myzel.ui.repositories.add

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AddCircle
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.ContentPaste
import androidx.compose.material.icons.rounded.WarningAmber
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.os.LocaleListCompat
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import de.dalbevik.design.components.CardStatus
import de.dalbevik.design.components.PillButton
import de.dalbevik.design.components.SectionCard
import de.dalbevik.design.components.StatusTone
import de.dalbevik.myzel.ui.compat.MeteredConnectionDialog
import de.dalbevik.myzel.ui.details.DetailRow
import de.dalbevik.myzel.ui.details.ValueText
import de.dalbevik.myzel.ui.details.CardSpacing
import de.dalbevik.myzel.ui.details.mono
import de.dalbevik.myzel.ui.repositories.RepoHeader
import java.net.Proxy
import kotlinx.coroutines.launch
import org.evvero.R
import org.evvero.download.NetworkState
import org.evvero.download.getImageModel
import org.evvero.repo.AddRepoError
import org.evvero.repo.FetchResult
import org.evvero.repo.Fetching
import org.evvero.ui.repositories.add.getDisallowInstallUnknownSourcesErrorMessage
import org.evvero.ui.utils.OfflineBar
import org.evvero.ui.utils.asRelativeTimeString
import org.evvero.ui.utils.getAddressForUi
import org.evvero.ui.utils.launchSafe
import org.evvero.ui.utils.startActivitySafe

/**
 * Display a form to enter the repository address (add button), show permission
 * requirements and allow scanning a QR code.
 */
@Composable
fun AddRepoIntroContent(
    state: NetworkState,
    onAddRepo: (address: String) -> Unit,
    onAllowed: () -> Unit,
    values: PaddingValues = PaddingValues(),
) {
    // The context is used for the camera permission check and for opening this app's settings
    // page.
    val context = LocalContext.current
    // Set only by the permission result: true after a denial, false after a grant. Plain remember,
    // so it resets to false when the composition is recreated.
    var cameraDenied by remember { mutableStateOf(false) }
    // account for system bars, so we can use Modifier.fillMax* and it fills
    // visible area only, helpful on landscape mode, where nav bar is part
    // of the screen area. But still allow scrolling if screen is too small for
    // everything and keyboard is open.
    val scrollState = rememberScrollState()

    // returns activity result from QR code scanning activity
    // result.contents is null if scanning was cancelled
    val qrCodeScannerLauncher = rememberLauncherForActivityResult(
        contract = ScanContract(),
        onResult = { result ->
            result.contents?.let { onAddRepo(it) }
        }
    )

    // ask for camera permission before scanning
    val requestPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { isGranted ->
            cameraDenied = !isGranted
            if (isGranted) startScanning(qrCodeScannerLauncher)
        }
    )
    // Holds at most one deferred action; a second request while the dialog is open replaces the
    // first. It is not saveable, so a pending action is lost on configuration change.
    val pendingAction = remember { mutableStateOf<(() -> Unit)?>(null) }

    // defers the action behind the metered connection dialog when a warning is needed
    fun whenAllowed(action: () -> Unit) {
        // Example: with showWarningDialog true, tapping Add stores the lambda, the dialog at the
        // end of this function appears, and onAddRepo runs only from its confirm callback. With it
        // false, the action runs right away.
        if (state.showWarningDialog) {
            pendingAction.value = action
            return
        }
        action()
    }

    // rememberSaveable keeps the typed address across configuration changes, unlike the camera and
    // pending-action state.
    var urlFieldText by rememberSaveable { mutableStateOf("") }
    val layoutDirection = LocalLayoutDirection.current

    fun submitUrl() {
        if (urlFieldText.isNotBlank()) whenAllowed { onAddRepo(urlFieldText.trim()) }
    }

    // Only start, top and end insets become padding here. The bottom inset is added later as a
    // Spacer inside the scrolled content, so the last card can scroll clear of the navigation bar
    // instead of being cut off by padding.
    Column(
        modifier = Modifier
            .padding(
                start = values.calculateStartPadding(layoutDirection),
                top = values.calculateTopPadding(),
                end = values.calculateEndPadding(layoutDirection),
            )
            .imePadding()
            .fillMaxSize()
            .verticalScroll(scrollState),
    ) {
        // The offline bar is shown above the intro but does not disable any control; submitting
        // still goes through whenAllowed.
        if (!state.isOnline) OfflineBar()
        Text(
            text = stringResource(R.string.myzel_repo_add_intro),
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        SectionCard(
            title = stringResource(R.string.myzel_repo_add_qr),
            modifier = CardSpacing,
        ) {
            Text(
                stringResource(R.string.myzel_repo_add_qr_hint),
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(12.dp))
            // The scan goes through whenAllowed too, so the metered dialog can precede both the
            // permission request and the scanner.
            PillButton(
                text = stringResource(id = R.string.repo_scan_qr_code),
                onClick = {
                    whenAllowed {
                        // The permission is checked at click time, not cached, so a grant made in
                        // system settings takes effect on the next tap without recomposition.
                        val cameraPermission =
                            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                            startScanning(qrCodeScannerLauncher)
                        } else {
                            // If the user grants the permission here, the permission launcher's
                            // result callback starts scanning, so the scan begins without a second
                            // tap.
                            requestPermissionLauncher.launchSafe(Manifest.permission.CAMERA)
                        }
                    }
                },
            )
            // This block appears only after a denied permission request; a later grant hides it
            // again.
            AnimatedVisibility(
                visible = cameraDenied,
                modifier = Modifier.semantics(mergeDescendants = false) {
                    // A polite live region lets accessibility services announce the denial text
                    // when it appears, without interrupting current speech.
                    liveRegion = LiveRegionMode.Polite
                },
            ) {
                Text(
                    text = stringResource(R.string.permission_camera_denied),
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .clickable {
                            // Opens this app's details page in system settings, addressed by a
                            // "package" scheme URI built from the package name, where the user can
                            // grant the camera permission after a denial.
                            val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.fromParts("package", context.packageName, null)
                            context.startActivitySafe(intent)
                        },
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // The Compose clipboard API is suspending, so pasting needs a coroutine scope tied to this
        // composition.
        val clipboard = LocalClipboard.current
        val coroutineScope = rememberCoroutineScope()
        SectionCard(
            title = stringResource(R.string.myzel_repo_add_address),
            modifier = CardSpacing,
        ) {
            OutlinedTextField(
                value = urlFieldText,
                onValueChange = { urlFieldText = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.myzel_repo_add_address)) },
                placeholder = { Text("https://") },
                keyboardOptions = KeyboardOptions(
                    autoCorrectEnabled = false,
                    keyboardType = KeyboardType.Uri,
                    imeAction = ImeAction.Go,
                ),
                keyboardActions = KeyboardActions(onGo = { submitUrl() }),
                minLines = 2,
                trailingIcon = {
                    IconButton(onClick = {
                        coroutineScope.launch {
                            // paste the first clipboard item into the address field
                            val clipData = clipboard.getClipEntry()?.clipData
                            // Only the first clip item is read. A null clip, an empty clip or an
                            // item with no text leaves the field unchanged, and a pasted value
                            // replaces the field rather than appending to it.
                            if (clipData != null && clipData.itemCount > 0) {
                                clipData.getItemAt(0).text?.let { urlFieldText = it.toString() }
                            }
                        }
                    }) {
                        Icon(
                            imageVector = Icons.Rounded.ContentPaste,
                            contentDescription = stringResource(R.string.toast_paste),
                        )
                    }
                },
            )
            Spacer(Modifier.height(12.dp))
            PillButton(
                text = stringResource(id = R.string.repo_add_add),
                onClick = { submitUrl() },
                enabled = urlFieldText.isNotBlank(),
            )
        }
        // Restores the bottom inset left out of the outer padding, plus 16dp of extra space at the
        // end of the scroll.
        Spacer(Modifier.height(values.calculateBottomPadding() + 16.dp))
    }

    // show metered network dialog, if on metered and pending action is set
    pendingAction.value?.let { action ->
        MeteredConnectionDialog(
            null,
            onConfirm = { allow ->
                if (allow) onAllowed()
                action()
            },
            onDismiss = {
                pendingAction.value = null
            },
        )
    }
}

/**
 * Shows why adding the repository failed, with a hint to check the server for
 * fingerprint, index and I/O errors and the raw exception, if any.
 */
@Composable
fun AddRepoErrorScreen(
    e: AddRepoError,
    modifier: Modifier = Modifier,
) {
    // The when below is used as a value, so it must cover every ErrorType, and adding a new type
    // fails compilation until a message is chosen for it.
    val errorType = e.errorType
    val errorMessage = when (errorType) {
        AddRepoError.ErrorType.INVALID_FINGERPRINT -> stringResource(R.string.bad_fingerprint)
        // In preview or inspection mode a fixed string resource is used. At runtime a helper
        // builds the message from the real context instead.
        AddRepoError.ErrorType.UNKNOWN_SOURCES_DISALLOWED -> if (LocalInspectionMode.current) {
            stringResource(R.string.has_disallow_install_unknown_sources)
        } else {
            getDisallowInstallUnknownSourcesErrorMessage(LocalContext.current)
        }
        AddRepoError.ErrorType.INVALID_INDEX -> stringResource(R.string.repo_invalid)
        AddRepoError.ErrorType.IO_ERROR -> stringResource(R.string.repo_io_error)
        AddRepoError.ErrorType.IS_ARCHIVE_REPO -> stringResource(R.string.repo_error_adding_archive)
    }
    // The hint to check the server appears for fingerprint, index and I/O errors only.
    // Unknown-sources and archive-repository errors show just their message.
    val showCheckHost = (errorType == AddRepoError.ErrorType.INVALID_FINGERPRINT ||
            errorType == AddRepoError.ErrorType.INVALID_INDEX ||
            errorType == AddRepoError.ErrorType.IO_ERROR)
    val scrollState = rememberScrollState()

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(top = 8.dp),
    ) {
        SectionCard(
            title = stringResource(R.string.repo_add_new_title),
            modifier = CardSpacing,
            status = CardStatus(
                text = stringResource(R.string.myzel_repo_add_failed),
                icon = Icons.Rounded.WarningAmber,
                tone = StatusTone.ERROR,
            ),
        ) {
            Text(
                text = errorMessage,
                style = MaterialTheme.typography.bodyMedium,
            )
            if (showCheckHost) Text(
                stringResource(R.string.myzel_repo_add_failed_hint),
                modifier = Modifier.padding(top = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            // exception details, selectable so they can be copied
            e.exception?.let { e ->
                SelectionContainer(
                    modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
                ) {
                    // toString renders the exception's class name and its message, if any. The
                    // inner e shadows the AddRepoError parameter.
                    Text(
                        text = e.toString(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.mono.copy(fontSize = 12.sp),
                    )
                }
            }
        }
    }
}

/**
 * Centered progress while the repository is being fetched.
 * System back is blocked unless [backEnabled] is set.
 */
@Composable
fun AddRepoProgressScreen(
    intermediateState: String,
    modifier: Modifier = Modifier,
    backEnabled: Boolean = true,
) {
    // Inverted on purpose: with backEnabled false the handler is active and swallows system back,
    // and with the default true it is disabled and back works normally.
    BackHandler(enabled = !backEnabled) { /* block system back */ }
    Column(
        modifier = modifier
            .padding(16.dp)
            .fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(
            space = 20.dp,
            alignment = Alignment.CenterVertically,
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The indeterminate spinner has no progress value. The only changing content is the
        // intermediateState text supplied by the caller.
        CircularProgressIndicator(Modifier.size(48.dp))
        Text(
            text = intermediateState,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

/**
 * The repository state card: new vs existing repo/mirror, the number of apps
 * fetched so far for a new repository (with progress while not done), and the
 * published date.
 */
@Composable
fun PreviewStateCard(
    preview: Fetching,
    state: FetchResult?,
    isNewRepo: Boolean,
    timestamp: Long,
) {
    // Both new-repository results share one accent status, both existing results share a neutral
    // check status, and a null result yields no status chip.
    val cardStatus: CardStatus? = when (state) {
        FetchResult.IsNewRepository, FetchResult.IsNewRepoAndNewMirror -> CardStatus(
            text = stringResource(R.string.myzel_repo_add_new),
            icon = Icons.Rounded.AddCircle,
            tone = StatusTone.ACCENT,
        )
        is FetchResult.IsNewMirror -> CardStatus(
            text = stringResource(R.string.myzel_repo_add_new_mirror),
            icon = Icons.Rounded.AddCircle,
            tone = StatusTone.ACCENT,
        )
        is FetchResult.IsExistingRepository, is FetchResult.IsExistingMirror -> CardStatus(
            text = stringResource(R.string.myzel_repo_add_existing),
            icon = Icons.Rounded.CheckCircle,
            tone = StatusTone.NEUTRAL,
        )
        null -> null // no FetchResult yet
    }
    // IsNewRepository gets no extra line. The mirror results and IsNewRepoAndNewMirror put
    // preview.fetchUrl into their text, and an existing repository gets a fixed message.
    val extra = when (state) {
        FetchResult.IsNewRepoAndNewMirror -> stringResource(R.string.repo_and_mirror_add_both_info, preview.fetchUrl)
        is FetchResult.IsNewMirror -> stringResource(R.string.repo_mirror_add_info, preview.fetchUrl)
        is FetchResult.IsExistingRepository -> stringResource(R.string.repo_exists)
        is FetchResult.IsExistingMirror -> stringResource(R.string.repo_mirror_exists, preview.fetchUrl)
        else -> null
    }
    SectionCard(
        title = stringResource(R.string.myzel_repo_state),
        modifier = CardSpacing,
        status = cardStatus,
    ) {
        // The app count is shown only for new repositories, matching the app list in the preview
        // screen.
        if (isNewRepo) {
            DetailRow(label = stringResource(R.string.myzel_repo_apps)) {
                val nApps = preview.apps.size
                // nApps is passed twice: once to pick the plural form and once as the format
                // argument. For example, 1 selects the singular text showing "1", and 12 selects
                // the plural text showing "12".
                ValueText(pluralStringResource(R.plurals.repo_num_apps_text, nApps, nApps))
                // A small spinner follows the count while fetching is still running, so the number
                // can keep growing until done is set.
                if (!preview.done) {
                    Spacer(Modifier.width(10.dp))
                    CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp)
                }
            }
        }
        DetailRow(label = stringResource(R.string.myzel_repo_published)) {
            // The timestamp is the received repository's timestamp, shown relative to now.
            ValueText(asRelativeTimeString(timestamp))
        }
        if (extra != null) {
            Text(
                extra,
                modifier = Modifier.padding(top = 4.dp, bottom = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * The preview of a fetched repository: header, state card, add/open button,
 * description, then the apps of a new repository.
 */
@Composable
fun AddRepoPreviewScreen(
    fetching: Fetching,
    proxy: Proxy?,
    modifier: Modifier = Modifier,
    onAddRepo: () -> Unit,
    onOpenExisting: (repoId: Long) -> Unit,
) {
    val localeList = LocaleListCompat.getDefault()
    // The screen requires a received repository and throws IllegalStateException when receivedRepo
    // is null, so callers must show it only after the repository has arrived.
    val repo = fetching.receivedRepo ?: error("no repo")
    val state = fetching.fetchResult
    // A null result counts as new, so app count and app list already show while the fetch has not
    // yet produced a FetchResult. Only the two existing cases and IsNewMirror count as not new.
    val isNewRepo = state == null
            || state == FetchResult.IsNewRepository
            || state == FetchResult.IsNewRepoAndNewMirror
    val apps = fetching.apps
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(bottom = 80.dp),
    ) {
        // Fixed string keys keep each card's identity and scroll position stable as Fetching
        // updates recompose the list.
        item("header", contentType = "header") {
            // The title falls back to a fixed English label when the repository has no name for
            // the current locales.
            RepoHeader(
                iconModel = repo.getIcon(localeList)?.getImageModel(repo, proxy),
                title = repo.getName(localeList) ?: "Unknown Repository",
                subtitle = repo.getAddressForUi(),
            )
        }
        item("state", contentType = "card") {
            PreviewStateCard(
                preview = fetching,
                state = state,
                isNewRepo = isNewRepo,
                timestamp = repo.timestamp,
            )
        }
        // add button for new repositories/mirrors, open button for existing ones
        if (state != null) {
            item("action", contentType = "action") {
                val buttonText = stringResource(state.buttonText())
                // Existing results open the stored repository by its id, while new repositories
                // and new mirrors all go to onAddRepo. The extra braces wrap each call in a lambda
                // of type () -> Unit.
                val onClick: () -> Unit = when (state) {
                    is FetchResult.IsExistingRepository -> { { onOpenExisting(state.existingRepoId) } }
                    is FetchResult.IsExistingMirror -> { { onOpenExisting(state.existingRepoId) } }
                    else -> onAddRepo
                }
                PillButton(
                    text = buttonText,
                    onClick = onClick,
                    modifier = CardSpacing,
                )
            }
        }
        // repository description with newlines replaced by spaces
        val description = repo.getDescription(localeList)?.replace("\n", " ")
        if (!description.isNullOrBlank()) {
            item("description", contentType = "card") {
                SectionCard(
                    title = stringResource(R.string.myzel_details_description),
                    modifier = CardSpacing,
                ) {
                    Text(description, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }

        // apps in this repo, listed for new repositories only
        if (isNewRepo && apps.isNotEmpty()) {
            item("apps", contentType = "title") {
                Text(
                    stringResource(R.string.myzel_repo_apps),
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            // Items are keyed by package name, so each package may appear only once in the list.
            // Lazy lists reject duplicate keys at runtime.
            items(
                apps.size,
                key = { index -> apps[index].packageName },
                contentType = { "app" },
            ) { index ->
                AddRepoPreviewItem(apps, repo, localeList, proxy)(this, index)
            }
        }
    }
}

/**
 * Start the QR code scanner activity. The result is handled by the launcher
 * in [AddRepoIntroContent].
 */
private fun startScanning(launcher: ManagedActivityResultLauncher<ScanOptions, ScanIntentResult>) {
    // Options are built fresh for each launch: beep on, orientation free to follow the device, and
    // decoding limited to QR codes. The decoded text comes back through the launcher's result
    // callback.
    val qrScanOptions = ScanOptions()
    qrScanOptions.setPrompt("") // this removes text from onscreen crosshair
    qrScanOptions.setBeepEnabled(true)
    qrScanOptions.setOrientationLocked(false)
    qrScanOptions.setDesiredBarcodeFormats(ScanOptions.QR_CODE)
    qrScanOptions.addExtra("SCAN_TYPE", 2)
    // Must be given a launcher created with ScanContract, so the result arrives as a
    // ScanIntentResult.
    launcher.launch(qrScanOptions)
}

/**
 * The when covers every FetchResult case and returns a string resource id, not text. Both existing
 * cases map to the same view label, and the three new cases have distinct add labels.
 */
fun FetchResult.buttonText(): Int = when (this) {
    FetchResult.IsNewRepository -> R.string.repo_add_new_title
    FetchResult.IsNewRepoAndNewMirror -> R.string.repo_add_repo_and_mirror
    is FetchResult.IsNewMirror -> R.string.repo_add_mirror
    is FetchResult.IsExistingRepository -> R.string.repo_view_repo
    is FetchResult.IsExistingMirror -> R.string.repo_view_repo
}
