// Stand-in for the preference store of me.zhanghai's compose-preference library, which no registry
// serves: only the members this project calls, written from its callers.
package me.zhanghai.compose.preference

/** A read-only snapshot of key/value preferences. */
interface Preferences {
    operator fun <T> get(key: String): T?

    fun asMap(): Map<String, Any>

    fun toMutablePreferences(): MutablePreferences = MapPreferences(asMap())
}

/** Preferences that a change is written into before they become the new snapshot. */
interface MutablePreferences : Preferences {
    operator fun <T> set(key: String, value: T?)
}

/** Preferences held in a copy of [map]. */
class MapPreferences(map: Map<String, Any> = emptyMap()) : MutablePreferences {
    private val map = map.toMutableMap()

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: String): T? = map[key] as T?

    override fun asMap(): Map<String, Any> = map

    override fun <T> set(key: String, value: T?) {
        if (value == null) map.remove(key) else map[key] = value
    }
}
