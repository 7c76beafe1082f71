/*
 * Shows one repository's page from a RepoDetailsInfo. The top bar's title falls back to a generic
 * string until the repository is known, and its share and delete actions appear only once it is.
 * Two remembered flags, set by the top bar buttons, drive the dialogs drawn outside the Scaffold.
 * The delete dialog starts deletion through the actions and then leaves through onBack when there
 * is one. The QR dialog builds its bitmap from the address and fingerprint on a background
 * dispatcher, off the main thread.
 */
package org.evvero.ui.repositories.details

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.QrCode
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.core.os.LocaleListCompat
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import de.dalbevik.myzel.ui.compat.BackButton
import de.dalbevik.myzel.ui.compat.DeleteDialog
import de.dalbevik.myzel.ui.compat.QrCodeDialog
import de.dalbevik.myzel.ui.compat.Scaffold
import de.dalbevik.myzel.ui.compat.TopAppBar
import de.dalbevik.myzel.ui.repositories.RepoDetailsContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.evvero.R
import org.evvero.ui.utils.BigLoadingIndicator

/**
 * One repository's page, with its QR code to share and its deletion in the top bar; [onBack] is
 * null where the page has no back arrow (beside the list).
 */
@Composable
fun RepoDetails(
    info: RepoDetailsInfo,
    onAppListClick: (String, Long) -> Unit,
    onBack: (() -> Unit)?,
) {
    val repo = info.model.repo
    // Plain remember keeps these flags only while the page stays in composition; they are not
    // saved across a configuration change, so an open dialog closes then.
    var showDeleteDialog by remember { mutableStateOf(false) }
    var showQrCode by remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(repo?.getName(LocaleListCompat.getDefault()) ?: stringResource(R.string.app_details_repositories)) },
                navigationIcon = { if (onBack != null) BackButton(onClick = onBack) },
                actions = {
                    if (repo != null) {
                        // Both buttons only raise a flag. The dialogs are drawn after the
                        // Scaffold, so they sit above the page content.
                        IconButton(onClick = { showQrCode = true }) {
                            Icon(Icons.Outlined.QrCode, contentDescription = stringResource(R.string.share_repository))
                        }
                        IconButton(onClick = { showDeleteDialog = true }) {
                            Icon(Icons.Outlined.Delete, contentDescription = stringResource(R.string.delete))
                        }
                    }
                },
            )
        },
    ) { values ->
        // the repository is null until it is loaded, and after it was deleted
        if (repo == null) BigLoadingIndicator(Modifier.padding(values))
        else RepoDetailsContent(info, onAppListClick, Modifier.padding(values))
    }
    // Deletion is only started here, and the page is left without waiting for it. Without a back
    // arrow the page stays and shows the loading indicator once the model's repository turns null.
    if (showDeleteDialog) DeleteDialog(
        onDismiss = { showDeleteDialog = false },
        onConfirm = {
            showDeleteDialog = false
            info.actions.deleteRepository()
            onBack?.invoke()
        },
    )
    // the address with its fingerprint, as the add screen takes it
    if (showQrCode && repo != null) QrCodeDialog(onClose = { showQrCode = false }) {
        // Encoding a 512 by 512 QR image is CPU work, so it runs on the Default dispatcher while
        // the dialog's block suspends until the bitmap returns.
        withContext(Dispatchers.Default) {
            BarcodeEncoder().encodeBitmap("${repo.address}?fingerprint=${repo.fingerprint}", BarcodeFormat.QR_CODE, 512, 512)
        }
    }
}
