package de.dalbevik.myzel.ui.details

import android.content.ClipData
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.dalbevik.design.components.LabeledRow
import kotlinx.coroutines.launch
import org.evvero.R

// components

val CardSpacing = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)

/**
 * Scaled by 1.2: 58 dp becomes 69.6 dp.
 */
val HeaderIconSize = 58.dp * 1.2f

/**
 * 12 dp scaled by 1.2 gives 14.4 dp, matching the header icon scale.
 */
val HeaderGap = 12.dp * 1.2f

val DetailLabelWidth = 100.dp

/**
 * Sizes are fractional sp values, for example 27.984 sp text on 35.616 sp lines.
 */
val Typography.pageTitle: TextStyle
    get() = titleLarge.copy(fontSize = 27.984.sp, fontWeight = FontWeight.Bold, lineHeight = 35.616.sp)

val Typography.byline: TextStyle
    get() = small(this, 15.552.sp)

val Typography.value: TextStyle
    get() = small(this, 14.sp, FontWeight.Medium)

val Typography.mono: TextStyle
    get() = value.copy(
        fontFamily = FontFamily.Monospace,
    )

@Composable
fun ValueText(text: String, mono: Boolean = false, size: TextUnit = 14.sp) {
    Text(
        text = text,
        style = (if (mono) MaterialTheme.typography.mono
        else MaterialTheme.typography.value).copy(fontSize = size),
    )
}

/**
 * The line height is about 4/3 of the font size, so 13.sp text gets roughly 17.3.sp lines.
 */
fun small(
    typography: Typography,
    fontSize: TextUnit,
    weight: FontWeight? = null
): TextStyle =
    typography.bodySmall.copy(
        fontSize = fontSize,
        fontWeight = weight,
        lineHeight = fontSize * 1.3333334f
    )

/** Label/value row of the details cards, with the wider [DetailLabelWidth] label column. */
@Composable
fun DetailRow(label: String, content: @Composable RowScope.() -> Unit) {
    LabeledRow(
        label = label,
        modifier = Modifier.padding(bottom = 6.dp),
        labelWidth = DetailLabelWidth,
        content = content,
    )
}

@Composable
fun CopyButton(text: String) {
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    val label = stringResource(R.string.myzel_details_copy)
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .size(18.dp)
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClickLabel = label) {
                // Setting the clip entry is a suspend call, so it runs in a coroutine tied to this
                // composable.
                scope.launch { clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("package", text))) }
            },
    ) {
        Icon(Icons.Rounded.ContentCopy, contentDescription = label, modifier = Modifier.size(14.dp))
    }
}
