/*
 * Draws one app icon at a fixed square size and picks the shape from the runtime type of the
 * model. Both branches pass the model to AsyncShimmerImage, hide the result from accessibility
 * services and apply the caller's modifier before size and clipping.
 */
package de.dalbevik.myzel.ui.apps

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp

import org.evvero.download.PackageName
import org.evvero.ui.utils.AsyncShimmerImage

/**
 * The shared app icon of the given [size]. A [PackageName] [image] is drawn as a rounded-square
 * launcher icon, any other [image] is drawn inside a white circle.
 */
@Composable
internal fun IconCircle(image: Any?, size: Dp, modifier: Modifier = Modifier) {
    // Only this type check chooses the shape, so null or any model that is not a PackageName takes
    // the circle branch.
    if (image is PackageName) {
        // Rounded square whose corner radius scales with the icon size.
        val squircle = RoundedCornerShape(size * 0.22988506f)
        // Crop fills the whole square, so the rounded corners cut the image edge; at size 48.dp
        // the corner radius is about 11.03.dp.
        AsyncShimmerImage(
            model = image,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier =
                modifier
                    .size(size)
                    .clip(squircle)
                    .semantics { hideFromAccessibility() },
        )
    } else {
        Box(
            modifier =
                modifier
                    .size(size)
                    .clip(CircleShape)
                    .background(Color.White)
                    .semantics { hideFromAccessibility() },
            contentAlignment = Alignment.Center,
        ) {
            // Fit within 74 percent of the box keeps the whole image visible with a white margin;
            // at 48.dp it gets a centered 35.52.dp area.
            AsyncShimmerImage(
                model = image,
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize(0.74f),
            )
        }
    }
}
