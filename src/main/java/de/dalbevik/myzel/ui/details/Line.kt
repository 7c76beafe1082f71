/*
 * A label and value pair, plus an optional hash and monospace flag.
 */
package de.dalbevik.myzel.ui.details

class Line(
    val label: String,
    val value: String,
    val hash: String? = null,
    val mono: Boolean = false,
)
