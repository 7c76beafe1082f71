/*
 * Builds the confirmation, information and picker dialogs as thin wrappers around ContentDialog.
 * Each wrapper supplies a title, a confirm label, an icon and a text or custom body. Callers
 * decide when a dialog is shown and hear the outcome only through the callbacks. Beyond the
 * callbacks, the wrappers hold only a produced QR bitmap or remembered icon bitmaps. Some wrappers
 * close themselves after confirming and others leave closing to the caller, so each call site must
 * match the wrapper it uses.
 */
package de.dalbevik.myzel.ui.compat

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.PauseCircle
import androidx.compose.material.icons.outlined.QrCode
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material.icons.outlined.Widgets
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import de.dalbevik.design.myzel.ContentDialog
import de.dalbevik.design.theme.LocalDesignShapes
import de.dalbevik.myzel.ui.toIconBitmap
import org.evvero.R
import org.evvero.ui.settings.AppIcon
import org.evvero.ui.settings.appIcons
import org.evvero.ui.utils.startActivitySafe

@Composable
fun DeleteDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // onConfirm is passed through unchanged and onDismiss is not called here, so the caller has to
    // hide the dialog after handling the deletion.
    ContentDialog(
        title = stringResource(R.string.repo_confirm_delete_title),
        confirmLabel = stringResource(R.string.delete),
        onConfirm = onConfirm,
        onDismiss = onDismiss,
        destructive = true,
        icon = Icons.Outlined.Delete,
    ) {
        Text(text = stringResource(R.string.repo_confirm_delete_body))
    }
}

@Composable
fun NotAvailableDialog(packageName: String, onDismiss: () -> Unit) {
    // The context is captured during composition because the confirm lambda runs later, outside
    // any composable scope.
    val context = LocalContext.current
    ContentDialog(
        title = stringResource(R.string.app_issue_not_available_title),
        confirmLabel = stringResource(R.string.app_issue_not_available_button),
        onConfirm = {
            context.startActivitySafe(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    // Uri.fromParts yields a "package:<packageName>" URI, which
                    // ACTION_APPLICATION_DETAILS_SETTINGS uses to open the system details page of
                    // that one app.
                    data = Uri.fromParts("package", packageName, null)
                },
            )
            onDismiss()
        },
        onDismiss = onDismiss,
        dismissLabel = stringResource(R.string.myzel_close),
        icon = Icons.Outlined.Info,
    ) {
        Text(text = stringResource(R.string.app_issue_not_available_text))
    }
}

@Composable
fun QrCodeDialog(
    onClose: () -> Unit,
    generateQrCode: suspend () -> Bitmap?,
) {
    // produceState starts at null and runs generateQrCode once in a coroutine bound to this
    // composition. The block has no keys, so a new generateQrCode lambda on recomposition does not
    // regenerate the image.
    val qrBitmap = produceState<ImageBitmap?>(null) {
        value = generateQrCode()?.asImageBitmap()
    }
    // Both the confirm button and a dismissal lead to onClose, so the dialog only closes and never
    // triggers any other action.
    ContentDialog(
        title = stringResource(R.string.share_repository),
        confirmLabel = stringResource(R.string.myzel_close),
        onConfirm = onClose,
        onDismiss = onClose,
        dismissLabel = null,
        icon = Icons.Outlined.QrCode,
    ) {
        // The square box has a fixed white background and 12dp padding, so the code keeps a light
        // margin around it even when the theme is dark.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(LocalDesignShapes.current.group))
                .background(Color.White)
                .padding(12.dp),
            contentAlignment = Alignment.Center,
        ) {
            val bitmap = qrBitmap.value
            // A null state means the generator has not finished or returned null. In both cases
            // the progress indicator stays in place of the image.
            if (bitmap == null) {
                CircularProgressIndicator()
            } else {
                Image(
                    bitmap = bitmap,
                    contentDescription = stringResource(R.string.swap_scan_qr),
                )
            }
        }
    }
}

@Composable
fun DeleteMirrorDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // onConfirm runs first and onDismiss follows, so the deletion is requested before the dialog
    // closes and the caller does not have to close it.
    ContentDialog(
        title = stringResource(R.string.repo_confirm_delete_mirror_title),
        confirmLabel = stringResource(R.string.delete),
        onConfirm = {
            onConfirm()
            onDismiss()
        },
        onDismiss = onDismiss,
        destructive = true,
        icon = Icons.Outlined.Delete,
    ) {
        Text(text = stringResource(R.string.repo_confirm_delete_mirror_body))
    }
}

@Composable
fun DisableRepoDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Like the mirror dialog, the confirm action chains onConfirm and then onDismiss, so this
    // dialog closes itself after the repository is disabled.
    ContentDialog(
        title = stringResource(R.string.repo_disable_dialog_title),
        confirmLabel = stringResource(R.string.repo_disable_warning_button),
        onConfirm = {
            onConfirm()
            onDismiss()
        },
        onDismiss = onDismiss,
        destructive = true,
        icon = Icons.Outlined.PauseCircle,
    ) {
        Text(text = stringResource(R.string.repo_disable_warning))
    }
}

@Composable
fun IgnoreIssueDialog(
    name: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // As in DeleteDialog, confirming does not close the dialog here; that is left to the caller.
    ContentDialog(
        title = stringResource(R.string.my_apps_ignore_dialog_title),
        confirmLabel = stringResource(R.string.my_apps_ignore_dialog_button),
        onConfirm = onConfirm,
        onDismiss = onDismiss,
        icon = Icons.Outlined.VisibilityOff,
    ) {
        // name fills the placeholder of the formatted string resource.
        Text(text = stringResource(R.string.my_apps_ignore_dialog_text, name))
    }
}

/** Icon-Auswahl als ContentDialog mit FlowRow. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AppIconDialog(
    icon: AppIcon,
    onIconSelected: (AppIcon) -> Unit,
    onDismiss: () -> Unit,
) {
    ContentDialog(
        title = stringResource(R.string.icon_title),
        confirmLabel = stringResource(R.string.myzel_close),
        onConfirm = onDismiss,
        onDismiss = onDismiss,
        dismissLabel = null,
        icon = Icons.Outlined.Widgets,
    ) {
        Text(text = stringResource(R.string.icon_intro))
        Spacer(Modifier.height(12.dp))
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // One tile is built per entry of appIcons, in list order. The tile counts as selected
            // when the entry equals the current icon under ==.
            appIcons.forEach { appIcon ->
                val selected = appIcon == icon
                val context = LocalContext.current
                // The remember block is keyed on appIcon, so the drawable is loaded and converted
                // to a bitmap once per icon rather than on every recomposition. A missing drawable
                // or a failed conversion leaves the bitmap null.
                val bitmap = remember(appIcon) {
                    ContextCompat.getDrawable(context, appIcon.iconRes)
                        ?.let { d -> d.toIconBitmap()?.asImageBitmap() }
                }
                // The fixed 88dp width gives the FlowRow even, centered columns. The clip is
                // applied before clickable, so the ripple follows the rounded corners. The padding
                // comes after clickable, so the padded area is also part of the touch target.
                Column(
                    modifier = Modifier
                        .width(88.dp)
                        .clip(RoundedCornerShape(LocalDesignShapes.current.inner * 3f))
                        .clickable { onIconSelected(appIcon) }
                        .padding(vertical = 8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // When the bitmap is null, only the spacer and the label are shown for this
                    // icon.
                    bitmap?.let {
                        Image(
                            bitmap = it,
                            contentDescription = null,
                            modifier = Modifier
                                .size(56.dp)
                                .then(
                                    if (selected) {
                                        // The 3dp circular ring is drawn on the outer 56dp bounds.
                                        // The 5dp padding that follows shrinks the image to 56 −
                                        // 2·5 = 46dp, so it sits inside the ring without
                                        // overlapping it.
                                        Modifier.border(
                                            3.dp,
                                            MaterialTheme.colorScheme.primary,
                                            CircleShape,
                                        )
                                    } else {
                                        // Unselected tiles get no border and no padding, so their
                                        // image fills the full 56dp.
                                        Modifier
                                    },
                                )
                                .padding(if (selected) 5.dp else 0.dp)
                                .clip(CircleShape),
                        )
                    }
                    Spacer(Modifier.height(6.dp))
                    // The label is tinted with the primary color when selected, so the choice is
                    // marked both by the ring and by the label color.
                    Text(
                        text = stringResource(appIcon.labelRes),
                        color = if (selected) {
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.onSurface
                        },
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}
