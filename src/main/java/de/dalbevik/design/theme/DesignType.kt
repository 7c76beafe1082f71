/*
 * Holds two fixed sets of TextStyles, one on Doto and Geist Mono and one on platform fonts. Four
 * role getters choose between the sets each time they are read, using isDalbevikDesign(). Because
 * the getters are @Composable, they can only be read during composition. display has no second
 * version and is the same in both designs.
 */
package de.dalbevik.design.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Typography

/** Typography roles for both designs; the role getters pick the style of the active design. */
object DesignType {

    // ── Device: Doto / Geist Mono ──────────────────────────────────────────

    val display = TextStyle(
        fontFamily = DesignFonts.Doto,
        fontWeight = FontWeight.Black,
        fontSize = 22.sp,
        lineHeight = 26.sp,
        letterSpacing = 0.04.em,
    )

    /**
     * Spacing in em scales with font size: 0.14em at 11sp is about 1.54sp.
     */
    private val DeviceLabel = TextStyle(
        fontFamily = DesignFonts.GeistMono,
        fontWeight = FontWeight.Medium,
        fontSize = 11.sp,
        lineHeight = 14.sp,
        letterSpacing = 0.14.em,
    )

    /**
     * Fractional sizes are allowed because sp is a float unit.
     */
    private val DeviceLabelSmall = TextStyle(
        fontFamily = DesignFonts.GeistMono,
        fontWeight = FontWeight.Medium,
        fontSize = 9.5.sp,
        lineHeight = 12.sp,
        letterSpacing = 0.12.em,
    )

    /**
     * SemiBold resolves to 600, which DesignFonts.GeistMono provides as its heaviest weight.
     */
    private val DeviceKeyStyle = TextStyle(
        fontFamily = DesignFonts.GeistMono,
        fontWeight = FontWeight.SemiBold,
        fontSize = 14.sp,
        lineHeight = 18.sp,
        letterSpacing = 0.1.em,
    )

    /**
     * Sets no letterSpacing, so the value role keeps the unspecified default.
     */
    private val DeviceValue = TextStyle(
        fontFamily = DesignFonts.GeistMono,
        fontWeight = FontWeight.Normal,
        fontSize = 13.sp,
        lineHeight = 18.sp,
    )

    // ── Dalbevik: system fonts ────────────────────────────────────────────

    private val DalbevikLabel = TextStyle(
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Medium,
        fontSize = 12.sp,
        lineHeight = 16.sp,
    )

    /**
     * Used where the Device design uses DeviceLabelSmall. It is 1.5sp larger and has no extra
     * spacing.
     */
    private val DalbevikLabelSmall = TextStyle(
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Medium,
        fontSize = 11.sp,
        lineHeight = 14.sp,
    )

    /**
     * The 24sp line height is 1.5 times the 16sp size, looser than DeviceKeyStyle's 18 on 14.
     */
    private val DalbevikKey = TextStyle(
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Medium,
        fontSize = 16.sp,
        lineHeight = 24.sp,
    )

    /**
     * Monospace keeps the value role fixed-width in both designs.
     */
    private val DalbevikValue = TextStyle(
        fontFamily = FontFamily.Monospace,
        fontWeight = FontWeight.Normal,
        fontSize = 12.sp,
        lineHeight = 16.sp,
    )

    /**
     * Both branches point to prebuilt styles, so a read never allocates a new TextStyle.
     */
    val label: TextStyle
        @Composable get() = if (isDalbevikDesign()) DalbevikLabel else DeviceLabel

    val labelSmall: TextStyle
        @Composable get() = if (isDalbevikDesign()) DalbevikLabelSmall else DeviceLabelSmall

    val key: TextStyle
        @Composable get() = if (isDalbevikDesign()) DalbevikKey else DeviceKeyStyle

    val value: TextStyle
        @Composable get() = if (isDalbevikDesign()) DalbevikValue else DeviceValue
}

/*
 * Derives a Material 3 Typography from the library defaults by giving all fifteen roles one font
 * family. Display, headline and title roles become SemiBold, and labels become Medium. The larger
 * roles get tighter letter spacing. applyStyle does the copy for each style, and body roles keep
 * their default weight and spacing.
 */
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

/** True while the Dalbevik design (not the Myzel device design) is active. */
@Composable
fun isDalbevikDesign(): Boolean = LocalThemeSettings.current.design != DesignStyle.MYZEL

/** Case of key and mono labels: upper case under the Myzel device design, unchanged under Dalbevik. */
@Composable
fun String.labelCase(): String = if (isDalbevikDesign()) this else uppercase()
