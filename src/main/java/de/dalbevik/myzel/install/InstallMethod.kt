package de.dalbevik.myzel.install

import androidx.annotation.StringRes
import org.evvero.R

/** How APKs are installed: the "myzel_installMethod" setting stores the [key]. */
enum class InstallMethod(val key: String, @StringRes val label: Int, @StringRes val summary: Int) {
    /** The platform's package installer; always available. */
    SESSION("session", R.string.myzel_install_method_session, R.string.myzel_install_method_session_summary),

    /** `pm install` through `su`. */
    ROOT("root", R.string.myzel_install_method_root, R.string.myzel_install_method_root_summary),

    /** `pm install` through Shizuku. */
    SHIZUKU("shizuku", R.string.myzel_install_method_shizuku, R.string.myzel_install_method_shizuku_summary),
    ;

    companion object {
        val DEFAULT = SESSION

        /** The method stored under [key]; the default for none or an unknown one. */
        fun fromKey(key: Any?): InstallMethod = entries.find { it.key == key } ?: DEFAULT
    }
}
