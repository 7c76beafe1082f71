/*
 * Builds, once on first access, a 24 by 24 dp vector icon made of one black-filled closed path.
 */
package org.evvero.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/** A package: a box with its lid, as one solid shape. */
val packageVariant: ImageVector by lazy {
    ImageVector.Builder("PackageVariant", 24.dp, 24.dp, 24f, 24f).apply {
        path(fill = SolidColor(Color.Black)) {
            // The path has six points: top centre (12,2), the right edge from y 7 to 17, bottom
            // centre (12,22), and the left edge back up. close() joins the last point to the
            // first.
            moveTo(12f, 2f); lineTo(21f, 7f); lineTo(21f, 17f); lineTo(12f, 22f)
            lineTo(3f, 17f); lineTo(3f, 7f); close()
        }
    }.build()
}
