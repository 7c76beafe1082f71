package de.dalbevik.design.theme

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import android.graphics.Typeface
import android.util.Base64
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.os.LocaleListCompat
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Shared DataStore instance for theme preferences.
 *
 * A top-level extension property keeps a single DataStore per process.
 */
val Context.themeDataStore: DataStore<Preferences> by preferencesDataStore(name = "dalbevik_theme")

class ThemeSettingsStore(context: Context) {

    private val appContext = context.applicationContext
    private val dataStore = appContext.themeDataStore

    /**
     * Every emission also refreshes the shared cache. That cache lives in the companion object, so
     * all instances see the latest read.
     */
    val settings: Flow<ThemeSettings> = dataStore.data.map { preferences -> toSettings(preferences).also { cached = it } }

    val openSections: Flow<Set<String>> = dataStore.data.map { preferences -> preferences[Keys.OPEN_SECTIONS] ?: emptySet() }

    /** The last settings read through [settings], or null before the first read. */
    val cachedSettings: ThemeSettings? get() = cached

    /** Populates [cachedSettings] in the background. */
    fun preload() {
        // Errors are swallowed, so a failed read only leaves cachedSettings null and does not
        // cancel the shared scope.
        preloadScope.launch { runCatching { settings.first() } }
    }

    suspend fun update(transform: (ThemeSettings) -> ThemeSettings) {
        // Reading and writing happen in the same edit block, so concurrent updates are serialised
        // and none is lost.
        dataStore.edit { preferences ->
            preferences.write(transform(toSettings(preferences)))
        }
    }

    suspend fun rememberOpenSection(screenIds: Collection<String>, lastOpen: String?) {
        dataStore.edit { preferences ->
            val open = preferences[Keys.OPEN_SECTIONS] ?: emptySet()
            // Every section in screenIds is closed, then lastOpen is added. The result is at most
            // one open section per screen; a null lastOpen leaves them all closed. Sections of
            // other screens are kept.
            preferences[Keys.OPEN_SECTIONS] = (open - screenIds.toSet()) + listOfNotNull(lastOpen)
            // The old collapsed/expanded sets are dropped on the first write, so only
            // OPEN_SECTIONS is used from then on.
            preferences.remove(Keys.OLD_COLLAPSED_SECTIONS)
            preferences.remove(Keys.OLD_EXPANDED_SECTIONS)
        }
    }

    /**
     * Serialises the appearance settings, the app language and the imported font (the file
     * itself, as base64, if it is not larger than [MAX_FONT_BYTES]) to JSON.
     */
    suspend fun exportBackup(): JSONObject {
        val settings = settings.first()
        val json = JSONObject()
            .put("format", 1)
            .put("look", BACKUP_LOOK_VERSION)
            .put("mode", settings.mode.name)
            .put("pureBlack", settings.pureBlack)
            .put("darkBrightness", settings.darkBrightness.toDouble())
            .put("accentSource", settings.accentSource.name)
            .put("customAccent", settings.customAccent.toArgb())
            .put("savedColors", JSONArray(settings.savedColors.map { it.toArgb() }))
            .put("preset", settings.preset.name)
            .put("paletteStyle", settings.paletteStyle.name)
            .put("surfaceTint", settings.surfaceTint.toDouble())
            .put("backgroundGlow", settings.backgroundGlow)
            .put("cardBrightness", settings.cardBrightness.toDouble())
            .put("progressiveBlur", settings.progressiveBlur)
            .put("pillTransparency", settings.pillTransparency.toDouble())
            .put("reduceEffects", settings.reduceEffects)
            .put("uiScale", settings.uiScale.toDouble())
            .put("cornerRadius", settings.cornerRadius.toDouble())
            .put("exclusiveSections", settings.exclusiveSections)
            .put("design", settings.design.name)
            .put("lightWorld", settings.lightWorld.name)
            .put("darkWorld", settings.darkWorld.name)
            .put("myzelLightWorld", settings.myzelLightWorld.name)
            .put("myzelDarkWorld", settings.myzelDarkWorld.name)
            .put("language", withContext(Dispatchers.Main) { AppCompatDelegate.getApplicationLocales().toLanguageTags() })

        // A missing file or one over MAX_FONT_BYTES is left out silently, and the backup is still
        // produced without a font.
        val font = settings.customFontPath?.let { File(it) }
            ?.takeIf { it.isFile && it.length() <= MAX_FONT_BYTES }
            ?.let { file -> file to withContext(Dispatchers.IO) { file.readBytes() } }
        if (font != null) {
            val (file, bytes) = font
            json.put("font", JSONObject().put("name", file.name).put("data", Base64.encodeToString(bytes, Base64.NO_WRAP)))
        }
        return json
    }

    /**
     * Restores an [exportBackup] snapshot. The font (if any) is written first; missing or unknown
     * fields fall back to defaults and numeric values are clamped to their valid ranges.
     */
    @Throws(JSONException::class)
    suspend fun importBackup(backup: JSONObject) {
        val defaults = ThemeSettings()
        // The font is restored before the settings are built so that its final path can go into
        // customFontPath. A font that fails to load gives a null path, and the backup then
        // restores as if it had no font.
        val fontPath = backup.optJSONObject("font")?.let { restoreFont(it) }

        val look = backup.optInt("look", 0)
        // Backups from before the look field read as look 0. These are migrated the same way as
        // legacy stored settings, so importing an old backup gives the same result as upgrading in
        // place.
        val legacy = look < 1 // backup written before the look version was stored

        val restored = ThemeSettings(
            mode = backup.optString("mode").enumOrDefault<ThemeMode>(defaults.mode),
            pureBlack = backup.optBoolean("pureBlack", defaults.pureBlack),
            darkBrightness = backup.optFloat("darkBrightness", defaults.darkBrightness, 0f, 1f),
            accentSource = backup.optString("accentSource").enumOrDefault<AccentSource>(defaults.accentSource),
            customAccent = if (backup.has("customAccent")) Color(backup.getInt("customAccent")) else defaults.customAccent,
            savedColors = backup.optJSONArray("savedColors")
                ?.let { array -> List(array.length()) { Color(array.getInt(it)) } } ?: defaults.savedColors,
            preset = backup.optString("preset").enumOrDefault<AccentPreset>(defaults.preset),
            paletteStyle = backup.optString("paletteStyle").enumOrDefault<PaletteStyle>(defaults.paletteStyle)
                .migrated(legacy),
            surfaceTint = backup.optFloat("surfaceTint", defaults.surfaceTint, 0f, 2f),
            backgroundGlow = backup.optBoolean("backgroundGlow", defaults.backgroundGlow),
            cardBrightness = backup.optFloat("cardBrightness", defaults.cardBrightness, -1f, 1f),
            progressiveBlur = backup.optBoolean("progressiveBlur", defaults.progressiveBlur),
            pillTransparency = backup.optFloat("pillTransparency", defaults.pillTransparency, 0f, 0.8f),
            reduceEffects = backup.optBoolean("reduceEffects", defaults.reduceEffects),
            uiScale = backup.optFloat("uiScale", defaults.uiScale, 0.85f, 1.15f),
            cornerRadius = backup.optFloat("cornerRadius", defaults.cornerRadius, 0f, 32f)
                .migratedRadius(legacy),
            customFontPath = fontPath,
            // Backups older than look 2 always get exclusive sections.
            exclusiveSections = backup.optBoolean("exclusiveSections", defaults.exclusiveSections)
                .migratedExclusive(look),
            design = backup.optString("design").enumOrDefault<DesignStyle>(defaults.design),
            lightWorld = backup.optString("lightWorld").enumOrDefault<LightWorld>(defaults.lightWorld),
            darkWorld = backup.optString("darkWorld").enumOrDefault<DarkWorld>(defaults.darkWorld),
            myzelLightWorld = backup.optString("myzelLightWorld").enumOrDefault<LightWorld>(defaults.myzelLightWorld),
            myzelDarkWorld = backup.optString("myzelDarkWorld").enumOrDefault<DarkWorld>(defaults.myzelDarkWorld),
        )
        // The new settings are written in full, so keys that have no value in the backup are
        // replaced by the defaults rather than kept.
        dataStore.edit { it.write(restored) }
        // The stored font is deleted only after the new settings are written. An import without a
        // font therefore clears FONT_PATH first, so nothing is left pointing at a deleted file.
        if (fontPath == null) withContext(Dispatchers.IO) { fontFolder().listFiles()?.forEach { it.delete() } }

        val language = backup.optString("language")
        // An absent language gives an empty string, which resets the locale list to empty. The app
        // then follows the system language.
        withContext(Dispatchers.Main) { AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language)) }
    }

    /** Writes the backed-up font into the fonts folder, returning its path, or null if it isn't a loadable font. */
    suspend fun restoreFont(font: JSONObject): String? = withContext(Dispatchers.IO) {
        // Only the last path segment is used, so a name like "../x.ttf" cannot point outside the
        // fonts folder. A name that doesn't end in .ttf or .otf (case-insensitive) falls back to
        // "custom.ttf".
        val name = font.optString("name").substringAfterLast('/')
            .takeIf { it.endsWith(".ttf", true) || it.endsWith(".otf", true) } ?: "custom.ttf"
        val bytes = runCatching { Base64.decode(font.optString("data"), Base64.NO_WRAP) }.getOrNull()
        // Empty, undecodable or oversized data is rejected before anything touches the disk. The
        // limit matches the one used on export, so any exported font can be imported again.
        if (bytes == null || bytes.isEmpty() || bytes.size > MAX_FONT_BYTES) return@withContext null
        val dir = fontFolder()
        val file = File(dir, name)
        try {
            file.writeBytes(bytes)
            Typeface.createFromFile(file) // throws if it isn't a valid font
            // Other files are removed only after the new font has been created from the file
            // without error. A bad import therefore never deletes the font in use. The exception
            // is a new font with the same file name, which overwrites the old one before it is
            // checked.
            dir.listFiles()?.forEach { if (it != file) it.delete() }
            file.absolutePath
        } catch (_: Exception) {
            // The file is deleted if writing fails or Typeface rejects it, so a broken font is
            // never left in the folder. Any existing font with a different name is kept.
            file.delete()
            null
        }
    }

    /**
     * mkdirs is called on every access, so callers can assume the folder exists.
     */
    fun fontFolder(): File = File(appContext.filesDir, "dalbevik/fonts").also { it.mkdirs() }

    /** The field as a float clamped to [min, max], or [fallback] if it is absent or not a number. */
    fun JSONObject.optFloat(name: String, fallback: Float, min: Float, max: Float): Float {
        val value = optDouble(name, fallback.toDouble()).toFloat()
        // optDouble returns NaN for a value that isn't a number, and the NaN check turns that into
        // fallback. coerceIn then clamps the rest; for example, uiScale 2.0 becomes 1.15.
        return if (value.isNaN()) fallback else value.coerceIn(min, max)
    }

    fun toSettings(preferences: Preferences): ThemeSettings = preferences.run {
        val defaults = ThemeSettings()
        val look = this[Keys.LOOK] ?: 0
        val legacy = look < 1 // settings saved before the look version was stored need migrating
        ThemeSettings(
            mode = this[Keys.MODE].enumOrDefault<ThemeMode>(defaults.mode),
            pureBlack = this[Keys.PURE_BLACK] ?: defaults.pureBlack,
            darkBrightness = this[Keys.DARK_BRIGHTNESS] ?: defaults.darkBrightness,
            accentSource = this[Keys.ACCENT_SOURCE].enumOrDefault<AccentSource>(defaults.accentSource),
            customAccent = this[Keys.CUSTOM_ACCENT]?.let(::Color) ?: defaults.customAccent,
            savedColors = this[Keys.SAVED_COLORS]
                ?.split(',')
                ?.mapNotNull { it.toIntOrNull()?.let(::Color) }
                ?: defaults.savedColors,
            preset = this[Keys.PRESET].enumOrDefault<AccentPreset>(defaults.preset),
            paletteStyle = this[Keys.PALETTE_STYLE].enumOrDefault<PaletteStyle>(defaults.paletteStyle)
                .migrated(legacy),
            surfaceTint = this[Keys.SURFACE_TINT] ?: defaults.surfaceTint,
            backgroundGlow = this[Keys.BACKGROUND_GLOW] ?: defaults.backgroundGlow,
            cardBrightness = this[Keys.CARD_BRIGHTNESS] ?: defaults.cardBrightness,
            progressiveBlur = this[Keys.BLUR] ?: defaults.progressiveBlur,
            pillTransparency = this[Keys.PILL_TRANSPARENCY] ?: defaults.pillTransparency,
            reduceEffects = this[Keys.REDUCE_EFFECTS] ?: defaults.reduceEffects,
            uiScale = this[Keys.UI_SCALE] ?: defaults.uiScale,
            cornerRadius = this[Keys.CORNER_RADIUS]?.migratedRadius(legacy) ?: defaults.cornerRadius,
            customFontPath = this[Keys.FONT_PATH],
            exclusiveSections = this[Keys.EXCLUSIVE_SECTIONS]?.migratedExclusive(look) ?: defaults.exclusiveSections,
            design = this[Keys.DESIGN].enumOrDefault<DesignStyle>(defaults.design),
            lightWorld = this[Keys.LIGHT_WORLD].enumOrDefault<LightWorld>(defaults.lightWorld),
            darkWorld = this[Keys.DARK_WORLD].enumOrDefault<DarkWorld>(defaults.darkWorld),
            myzelLightWorld = this[Keys.MYZEL_LIGHT_WORLD].enumOrDefault<LightWorld>(defaults.myzelLightWorld),
            myzelDarkWorld = this[Keys.MYZEL_DARK_WORLD].enumOrDefault<DarkWorld>(defaults.myzelDarkWorld),
        )
    }

    fun MutablePreferences.write(settings: ThemeSettings) {
        // Writes always stamp look 2, so migrations are applied at most once. Settings migrated on
        // read are saved back as current, and later reads leave them untouched.
        this[Keys.LOOK] = 2
        this[Keys.MODE] = settings.mode.name
        this[Keys.PURE_BLACK] = settings.pureBlack
        this[Keys.DARK_BRIGHTNESS] = settings.darkBrightness
        this[Keys.ACCENT_SOURCE] = settings.accentSource.name
        this[Keys.CUSTOM_ACCENT] = settings.customAccent.toArgb()
        this[Keys.SAVED_COLORS] = settings.savedColors.joinToString(",") { it.toArgb().toString() }
        this[Keys.PRESET] = settings.preset.name
        this[Keys.PALETTE_STYLE] = settings.paletteStyle.name
        this[Keys.SURFACE_TINT] = settings.surfaceTint
        this[Keys.BACKGROUND_GLOW] = settings.backgroundGlow
        this[Keys.CARD_BRIGHTNESS] = settings.cardBrightness
        // Drop background/wallpaper values left from the previous visual model.
        this.remove(Keys.OLD_GRADIENT)
        this.remove(Keys.OLD_WALLPAPER_BLUR)
        this.remove(Keys.OLD_BACKGROUND_BLUR)
        this.remove(Keys.OLD_BACKGROUND_TRANSPARENCY)
        this[Keys.BLUR] = settings.progressiveBlur
        this[Keys.PILL_TRANSPARENCY] = settings.pillTransparency
        this[Keys.REDUCE_EFFECTS] = settings.reduceEffects
        this[Keys.UI_SCALE] = settings.uiScale
        this[Keys.CORNER_RADIUS] = settings.cornerRadius
        // A null path removes the key, so toSettings then reads the font path as null.
        settings.customFontPath?.let { this[Keys.FONT_PATH] = it } ?: this.remove(Keys.FONT_PATH)
        this[Keys.EXCLUSIVE_SECTIONS] = settings.exclusiveSections
        this[Keys.DESIGN] = settings.design.name
        this[Keys.LIGHT_WORLD] = settings.lightWorld.name
        this[Keys.DARK_WORLD] = settings.darkWorld.name
        this[Keys.MYZEL_LIGHT_WORLD] = settings.myzelLightWorld.name
        this[Keys.MYZEL_DARK_WORLD] = settings.myzelDarkWorld.name
    }

    /** Legacy settings still on [PaletteStyle.TONAL_SPOT] get the current default style; a no-op from look 1 on up. */
    fun PaletteStyle.migrated(legacy: Boolean): PaletteStyle =
        if (legacy && this == PaletteStyle.TONAL_SPOT) ThemeSettings().paletteStyle else this

    /** Exclusive sections are forced on for settings saved before look 2. */
    fun Boolean.migratedExclusive(look: Int): Boolean = this || look < 2

    /** Legacy settings with a corner radius of exactly 20 are moved to 14. */
    fun Float.migratedRadius(legacy: Boolean): Float = if (legacy && this == 20f) 14f else this

    object Keys {
        val MODE = stringPreferencesKey("mode")
        val PURE_BLACK = booleanPreferencesKey("pure_black")
        val DARK_BRIGHTNESS = floatPreferencesKey("dark_brightness")
        val ACCENT_SOURCE = stringPreferencesKey("accent_source")
        val CUSTOM_ACCENT = intPreferencesKey("custom_accent")
        val SAVED_COLORS = stringPreferencesKey("saved_colors")
        val PRESET = stringPreferencesKey("preset")
        val PALETTE_STYLE = stringPreferencesKey("palette_style")
        val SURFACE_TINT = floatPreferencesKey("surface_tint")
        val BACKGROUND_GLOW = booleanPreferencesKey("background_glow")
        val CARD_BRIGHTNESS = floatPreferencesKey("card_brightness")
        val OLD_BACKGROUND_TRANSPARENCY = floatPreferencesKey("background_transparency")
        val OLD_BACKGROUND_BLUR = booleanPreferencesKey("background_blur")
        val OLD_WALLPAPER_BLUR = booleanPreferencesKey("wallpaper_blur")
        val OLD_GRADIENT = booleanPreferencesKey("gradient_background")
        val BLUR = booleanPreferencesKey("progressive_blur")
        val PILL_TRANSPARENCY = floatPreferencesKey("pill_transparency")
        val REDUCE_EFFECTS = booleanPreferencesKey("reduce_effects")
        val UI_SCALE = floatPreferencesKey("ui_scale")
        val CORNER_RADIUS = floatPreferencesKey("corner_radius")
        val FONT_PATH = stringPreferencesKey("font_path")
        val OPEN_SECTIONS = stringSetPreferencesKey("open_sections")
        val OLD_COLLAPSED_SECTIONS = stringSetPreferencesKey("collapsed_sections")
        val OLD_EXPANDED_SECTIONS = stringSetPreferencesKey("expanded_sections")
        val EXCLUSIVE_SECTIONS = booleanPreferencesKey("exclusive_sections")
        val DESIGN = stringPreferencesKey("design")
        val LIGHT_WORLD = stringPreferencesKey("light_world")
        val DARK_WORLD = stringPreferencesKey("dark_world")
        val MYZEL_LIGHT_WORLD = stringPreferencesKey("myzel_light_world")
        val MYZEL_DARK_WORLD = stringPreferencesKey("myzel_dark_world")
        /** Look version written with the settings; older values are migrated on read. */
        val LOOK = intPreferencesKey("look")
    }

    companion object {
        /**
         * 20 MiB, i.e. 20,971,520 bytes. Base64 makes the exported data about a third larger.
         */
        private const val MAX_FONT_BYTES = 20 * 1024 * 1024
        private const val BACKUP_LOOK_VERSION = 2

        /** Last settings emitted by [settings]. */
        @Volatile
        var cached: ThemeSettings? = null

        // Application-lifetime scope for the background preload.
        val preloadScope = CoroutineScope(
            SupervisorJob() + Dispatchers.IO,
        )
    }
}

/** The enum constant named by this string, or [default] if it is null or names none. */
inline fun <reified T : Enum<T>> String?.enumOrDefault(default: T): T =
    enumValues<T>().firstOrNull { it.name == this } ?: default
