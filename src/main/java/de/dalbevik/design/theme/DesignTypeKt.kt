/*
 * Derives a Material 3 Typography from the library defaults by giving all fifteen roles one font
 * family. Display, headline and title roles become SemiBold, and labels become Medium. The larger
 * roles get tighter letter spacing. applyStyle does the copy for each style, and body roles keep
 * their default weight and spacing.
 */
@file:JvmName("DesignTypeKt")

package de.dalbevik.design.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em

/**
 * Build a Material 3 [androidx.compose.material3.Typography] using
 * [family] for every style, keeping the default weight and letter spacing
 * where no override is given.
 */
fun designTypography(family: FontFamily = DesignFonts.Geist): Typography {
    // base supplies Material's default sizes, line heights, weights and spacings, which are kept
    // unless overridden.
    val base = Typography()
    // Spacing tightens as size grows: -0.01em on titleLarge, -0.015em on headlineSmall, -0.02em
    // above. At 36sp, -0.02em is -0.72sp.
    return Typography(
        displayLarge = base.displayLarge.applyStyle(family, FontWeight.SemiBold, -0.02f),
        displayMedium = base.displayMedium.applyStyle(family, FontWeight.SemiBold, -0.02f),
        displaySmall = base.displaySmall.applyStyle(family, FontWeight.SemiBold, -0.02f),
        headlineLarge = base.headlineLarge.applyStyle(family, FontWeight.SemiBold, -0.02f),
        headlineMedium = base.headlineMedium.applyStyle(family, FontWeight.SemiBold, -0.02f),
        headlineSmall = base.headlineSmall.applyStyle(family, FontWeight.SemiBold, -0.015f),
        titleLarge = base.titleLarge.applyStyle(family, FontWeight.SemiBold, -0.01f),
        titleMedium = base.titleMedium.applyStyle(family, FontWeight.SemiBold),
        titleSmall = base.titleSmall.applyStyle(family, FontWeight.SemiBold),
        bodyLarge = base.bodyLarge.applyStyle(family),
        bodyMedium = base.bodyMedium.applyStyle(family),
        bodySmall = base.bodySmall.applyStyle(family),
        labelLarge = base.labelLarge.applyStyle(family, FontWeight.Medium),
        labelMedium = base.labelMedium.applyStyle(family, FontWeight.Medium),
        labelSmall = base.labelSmall.applyStyle(family, FontWeight.Medium),
    )
}

/**
 * A null weight or spacing falls back to the receiver's own value. Spacing arrives as a Float and
 * becomes em here, so -0.02f turns into -0.02.em.
 */
private fun TextStyle.applyStyle(
    family: FontFamily,
    weight: FontWeight? = null,
    letterSpacingEm: Float? = null,
): TextStyle = copy(
    fontFamily = family,
    fontWeight = weight ?: fontWeight,
    letterSpacing = letterSpacingEm?.em ?: letterSpacing,
)
