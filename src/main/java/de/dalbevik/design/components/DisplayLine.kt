package de.dalbevik.design.components

/** One line of an indicator: its text, the tone that colours it, and an optional [detail]. */
data class DisplayLine(
    /** The rendered line. */
    val text: String,
    /** The tone the widget maps to a colour. */
    val tone: StatusTone,
    /** Secondary text shown after [text]. Null when there is none. */
    val detail: String?,
    /** Stable list identity. May be null. */
    val key: Any?,
)
