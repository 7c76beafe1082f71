/*
 * Builds the design's modal dialogs and its pull-to-refresh container in Compose. ContentDialog
 * and InfoDialog turn their parameters into a list of DialogKey entries and pass it to
 * DeviceDialog. DeviceDialog draws the bordered card and hands the list to DialogKeys, which
 * places the footer keys in one row or a full-width stack, based on the key count and the total
 * label length. RefreshBox stands apart from the dialogs and adds Material's pull-to-refresh only
 * when enabled.
 */
package de.dalbevik.design.myzel

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.dalbevik.design.R
import de.dalbevik.design.components.DeviceKey
import de.dalbevik.design.components.KeyStyle
import de.dalbevik.design.components.verticalScrollWithBar
import de.dalbevik.design.theme.LocalDesignColors
import de.dalbevik.design.theme.fadedOn

/** Height of the keys in a dialog's footer. */
val DialogKeyHeight = 52.dp

/** The modal frame: a bordered card with an optional icon, a heading title,
 *  optional body content (scrolls if too tall) and the footer keys. */
@Composable
fun DeviceDialog(
    title: String,
    onDismiss: () -> Unit,
    buttons: List<DialogKey>,
    icon: ImageVector? = null,
    content: @Composable (ColumnScope.() -> Unit)? = null,
) {
    // Colors are read once here; the card color is both the surface fill and the background
    // argument given to fadedOn for the body text color.
    val colors = LocalDesignColors.current
    // A tap outside or a back press only calls onDismiss, so the caller must stop composing this
    // dialog for it to close.
    BasicAlertDialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(30.dp),
            color = colors.card,
            border = BorderStroke(1.dp, colors.cardBorder),
        ) {
            Column(
                modifier = Modifier.padding(start = 22.dp, top = 22.dp, end = 22.dp, bottom = 18.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The icon has no content description, so it is decorative; its 14dp gap exists
                // only with the icon, so without one the title sits right at the top padding.
                if (icon != null) {
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(26.dp),
                        tint = MaterialTheme.colorScheme.onSurface,
                    )
                    Spacer(Modifier.height(14.dp))
                }
                // Marking the title as a heading lets screen readers jump straight to it.
                Text(
                    text = title,
                    modifier = Modifier.semantics(mergeDescendants = false) { heading() },
                    style = MaterialTheme.typography.titleLarge,
                )
                if (content != null) {
                    Spacer(Modifier.height(10.dp))
                    // weight(1f, fill = false) lets the body shrink to the height left over, so
                    // tall content scrolls while the footer keys stay on screen; short content
                    // keeps its natural height.
                    CompositionLocalProvider(
                        LocalContentColor provides fadedOn(MaterialTheme.colorScheme.onSurface, 0.86f, colors.card),
                        LocalTextStyle provides MaterialTheme.typography.bodyMedium,
                    ) { Column(Modifier.weight(1f, fill = false).verticalScrollWithBar()) { content() } }
                }
                Spacer(Modifier.height(20.dp))
                DialogKeys(buttons)
            }
        }
    }
}

/** Pull-to-refresh with the design's indicator colors.
 *  [enabled]=false bypasses the gesture container completely and
 *  shows the content bare.
 *  [threshold] is the indicator's offset from the top edge. */
@Composable
fun RefreshBox(
    refreshing: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    threshold: Dp = 0.dp,
    content: @Composable () -> Unit,
) {
    // With enabled false, the remembered state below is never created, so each return to enabled
    // starts with a fresh state.
    if (!enabled) {
        // No indicator and no pull gesture, just the content.
        Box(modifier, contentAlignment = Alignment.TopStart) { content() }
        return
    }
    // The same state goes to both the box and the indicator, so the indicator follows the drag.
    val state = rememberPullToRefreshState()
    // The indicator is centered at the top, and the threshold padding pushes it down from that
    // edge.
    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = onRefresh,
        modifier = modifier,
        state = state,
        indicator = {
            PullToRefreshDefaults.Indicator(
                state = state,
                isRefreshing = refreshing,
                modifier = Modifier.align(Alignment.TopCenter).padding(top = threshold),
                containerColor = LocalDesignColors.current.bar,
                color = LocalDesignColors.current.signal,
            )
        },
    ) { content() }
}

/** Up to two keys with short labels share one row, signal/danger keys
 *  weighted 3:2 against the others; otherwise the keys stack full-width
 *  with the graphite keys last. */
@Composable
internal fun DialogKeys(list: List<DialogKey>) {
    // Two keys labelled "Cancel" and "Delete" total 12 characters and share a row; labels of 14
    // and 13 characters total 27 and stack, and three or more keys always stack. An empty list
    // also takes the row branch and draws nothing.
    val twoSmallKey = list.size <= 2 && list.sumOf { it.label.length } <= 26
    if (twoSmallKey) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
        ) {
            for (k in list) {
                // A SIGNAL key next to a GRAPHITE key gets 3f against 2f, so it takes 60% of the
                // width left after the 10dp gap; two non-signal keys split that width evenly.
                val weight = if (k.style != KeyStyle.SIGNAL && k.style != KeyStyle.DANGER) 2f else 3f
                DeviceKey(
                    k.label, k.onClick, Modifier.weight(weight), k.style, active = k.enabled,
                    height = DialogKeyHeight,
                )
            }
        }
    } else {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.Start,
        ) {
            // sortedBy is stable, so GRAPHITE keys move to the end and the other keys keep their
            // order. For example, ContentDialog's cancel, alt and confirm keys stack as alt,
            // confirm, cancel.
            for (k in list.sortedBy { if (it.style == KeyStyle.GRAPHITE) 1 else 0 }) {
                DeviceKey(
                    k.label, k.onClick, Modifier.fillMaxWidth(), k.style, active = k.enabled,
                    height = DialogKeyHeight,
                )
            }
        }
    }
}

/** A dialog with free body content instead of plain text.
 *  [dismissLabel] = null drops the cancel key; [altText] adds a third key. */
@Composable
fun ContentDialog(
    title: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    confirmEnabled: Boolean = true,
    destructive: Boolean = false,
    dismissLabel: String? = stringResource(R.string.nd_cancel),
    altText: String? = null,
    onAlt: () -> Unit = {},
    icon: ImageVector? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Cancel first, then the optional alternative, the confirm key last.
    val buttons = buildList {
        // The default cancel label is resolved from resources at the call site; passing null
        // removes the key, but a dismissal still calls onDismiss.
        if (dismissLabel != null) add(DialogKey(dismissLabel, KeyStyle.GRAPHITE, onClick = onDismiss))
        if (altText != null) add(DialogKey(altText, KeyStyle.ALU, onClick = onAlt))
        add(DialogKey(
            confirmLabel,
            if (destructive) KeyStyle.DANGER else KeyStyle.SIGNAL,
            enabled = confirmEnabled,
            onClick = onConfirm,
        ))
    }
    // Dismissal is routed to onDismiss even when no cancel key is shown, so closing the dialog
    // never counts as a confirm.
    DeviceDialog(
        title = title,
        onDismiss = onDismiss,
        buttons = buttons,
        icon = icon,
        content = content,
    )
}

/** Information modal: a message with a single dismiss key.
 *  [okText] defaults to the shared "OK". */
@Composable
fun InfoDialog(
    title: String,
    message: String,
    onOk: () -> Unit,
    okText: String = stringResource(R.string.nd_ok),
) {
    // With its single key, this dialog uses the row layout, where the one weighted key fills the
    // width; an okText longer than 26 characters falls to the stacked layout instead, which also
    // spans the full width.
    DeviceDialog(
        title = title,
        onDismiss = onOk,
        buttons = listOf(DialogKey(okText, KeyStyle.SIGNAL, onClick = onOk)),
        content = { Text(text = message) },
    )
}
