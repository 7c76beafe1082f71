// Stand-in for the preference store of me.zhanghai's compose-preference library, which no registry
// serves: only the members this project calls, written from its callers.
package me.zhanghai.compose.preference

/** A read-only snapshot of key/value preferences. */
interface Preferences {
    operator fun <T> get(key: String): T?

    fun asMap(): Map<String, Any>
}

/** Preferences held in a map. */
class MapPreferences(private val map: Map<String, Any> = emptyMap()) : Preferences {
    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: String): T? = map[key] as T?

    override fun asMap(): Map<String, Any> = map
}
