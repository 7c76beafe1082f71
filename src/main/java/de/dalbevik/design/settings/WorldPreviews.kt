/*
 * Builds one light and one dark color scheme from the given settings and seed, with all four world
 * fields forced to TINTED, and hands out each polarity's primary and a SurfaceColors set read from
 * those schemes. All the work happens at construction. accent() and tinted() only read the stored
 * schemes and cards, so one instance serves both polarities for one seed.
 */
package de.dalbevik.design.settings

import android.content.Context
import androidx.compose.ui.graphics.Color
import de.dalbevik.design.theme.DarkWorld
import de.dalbevik.design.theme.DesignStyle
import de.dalbevik.design.theme.LightWorld
import de.dalbevik.design.theme.SurfaceColors
import de.dalbevik.design.theme.ThemeSettings
import de.dalbevik.design.theme.buildColorScheme
import de.dalbevik.design.theme.designColors

/**
 * Light and dark previews of the given settings with every world switched to the tinted one,
 * built for one seed color.
 */
internal class WorldPreviews(
    context: Context,
    settings: ThemeSettings,
    seed: Color,
) {
    // The settings with all four worlds tinted, so the schemes carry the seed's own tints.
    private val tinted = settings.copy(
        lightWorld = LightWorld.TINTED,
        darkWorld = DarkWorld.TINTED,
        myzelLightWorld = LightWorld.TINTED,
        myzelDarkWorld = DarkWorld.TINTED,
    )
    /**
     * The design style and pureBlack are read from the original settings; copy() leaves them
     * unchanged in the tinted ones.
     */
    private val isMyzel: Boolean = settings.design == DesignStyle.MYZEL
    private val light = buildColorScheme(context, tinted, seed, false)
    private val dark = buildColorScheme(context, tinted, seed, true)
    /**
     * These cards feed only the raised role in tinted(), while card takes surfaceContainerHigh, so
     * the two roles can differ. Under Myzel the raised color is the scheme's surfaceContainer.
     * Otherwise it is designColors' card, and pureBlack is passed only on the dark side.
     */
    private val lightCard = if (isMyzel) light.surfaceContainer else designColors(light, false).card
    private val darkCard = if (isMyzel) dark.surfaceContainer else designColors(dark, true, settings.pureBlack).card

    /** The tinted scheme's primary for a polarity. */
    fun accent(isDark: Boolean): Color = (if (isDark) dark else light).primary

    /** The tinted scheme's surfaces for a polarity. */
    fun tinted(isDark: Boolean): SurfaceColors = SurfaceColors(
        background = (if (isDark) dark else light).background,
        raised = if (isDark) darkCard else lightCard,
        card = (if (isDark) dark else light).surfaceContainerHigh,
        line = (if (isDark) dark else light).outlineVariant,
        text = (if (isDark) dark else light).onSurface,
        textVariant = (if (isDark) dark else light).onSurfaceVariant,
    )
}
