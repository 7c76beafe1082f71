/*
 * Builds Compose font families from variable font resources. Each Font entry points at one font
 * file and sets the wght axis to the same number as its declared FontWeight, so Compose's weight
 * matching and the drawn weight agree. Geist and GeistMono go through geist; Doto is built inline
 * because it also sets the ROND axis.
 */
package de.dalbevik.design.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight

import de.dalbevik.design.R

/**
 * Variable-font families shipped with the design system.
 *
 * Each weight is a `Font` on the same variable font file, with a matching
 * `FontVariation` weight setting.
 */
object DesignFonts {

    /**
     * Pairs FontWeight(weight) with a wght variation of the same value, so 600 gives a SemiBold
     * slot drawn at axis 600. FontWeight only accepts 1..1000.
     */
    fun geist(resId: Int, weight: Int): Font {
        val fontWeight = FontWeight(weight)
        return androidx.compose.ui.text.font.Font(
            resId = resId,
            weight = fontWeight,
            variationSettings = FontVariation.Settings(FontVariation.weight(weight)),
        )
    }

    /** `Geist` — weights 400 / 500 / 600 / 700. */
    val Geist: FontFamily = FontFamily(
        geist(R.font.geist, 400),
        geist(R.font.geist, 500),
        geist(R.font.geist, 600),
        geist(R.font.geist, 700),
    )

    /** `Geist Mono` — weights 400 / 500 / 600. */
    val GeistMono: FontFamily = FontFamily(
        geist(R.font.geist_mono, 400),
        geist(R.font.geist_mono, 500),
        geist(R.font.geist_mono, 600),
    )

    /** `Doto` — display face at Black weight with `ROND` set to 0. */
    val Doto: FontFamily = FontFamily(
        androidx.compose.ui.text.font.Font(
            resId = R.font.doto,
            weight = FontWeight.Black,
            variationSettings = FontVariation.Settings(
                FontVariation.weight(900),
                FontVariation.Setting("ROND", 0f),
            ),
        ),
    )
}
