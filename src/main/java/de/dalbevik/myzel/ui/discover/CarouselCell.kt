package de.dalbevik.myzel.ui.discover

import org.evvero.ui.discover.AppDiscoverItem

/** One slot in a carousel — either an app card or the trailing "Show all" affordance. */
sealed interface CarouselCell {
    /** Stable key identifying the cell. */
    val key: String

    /**
     * Key is the package name, so two items with the same package in one carousel would share a
     * key.
     */
    class App(val app: AppDiscoverItem) : CarouselCell {
        override val key: String get() = app.packageName
    }

    /**
     * Singleton, so every carousel's trailing cell shares this one key.
     */
    data object ShowAll : CarouselCell {
        // Contains no dot, so it can't collide with a real package name.
        override val key: String = "myzel_show_all"
    }
}
