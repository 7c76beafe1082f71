/*
 * Flat palette of fully opaque ARGB colours for the Device design. It is split into a light set
 * and a dark set whose names mirror each other, such as Alu and Night, or AluPanel and NightPanel.
 */
package de.dalbevik.design.theme

import androidx.compose.ui.graphics.Color

/** Colour palette of the Device design. */
object Device {
    // ── Light world ────────────────────────────────────────────────────────
    val Alu = Color(0xFFE4E4E0)
    val AluPanel = Color(0xFFF3F3F0)
    val AluBorder = Color(0xFFC9C9C3)
    val AluDivider = Color(0xFFD6D6D0)
    val AluKeyBorder = Color(0xFFC3C3BC)
    val AluKeyEdge = Color(0xFFCFCFC9)
    /**
     * Ink and Graphite hold the same value but are separate constants, so changing one leaves the
     * other unchanged.
     */
    val Ink = Color(0xFF151515)
    val Label = Color(0xFF55554F)
    val Muted = Color(0xFF9A9A93)
    val Graphite = Color(0xFF151515)
    val GraphiteKey = Color(0xFF2A2A2A)
    val Display = Color(0xFF141414)
    val DisplayOff = Color(0xFF3A3A36)
    val Green = Color(0xFF2F9E5B)
    /**
     * Pale green fill, paired with OnPositive for text on it.
     */
    val Positive = Color(0xFFCDEBD8)
    val OnPositive = Color(0xFF0F3D22)

    // ── Dark world ─────────────────────────────────────────────────────────
    val Night = Color(0xFF111111)
    val NightPanel = Color(0xFF1C1C1B)
    val NightBorder = Color(0xFF2E2E2C)
    val NightKey = Color(0xFF262624)
    val NightInk = Color(0xFFEDEDEA)
    val NightLabel = Color(0xFFA3A39C)
    val NightDisplay = Color(0xFF050505)
    val NightDisplayOff = Color(0xFF2A2A28)
    /**
     * Has no light-set counterpart.
     */
    val NightDisplayDim = Color(0xFF7A7A74)
}
