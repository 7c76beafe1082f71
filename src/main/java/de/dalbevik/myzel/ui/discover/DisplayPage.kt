package de.dalbevik.myzel.ui.discover

import androidx.navigation3.runtime.NavKey
import de.dalbevik.design.components.StatusTone

/** A page entry with its status tone, an optional detail and its navigation target. */
data class DisplayPage(
    val text: String,
    val tone: StatusTone,
    val detail: String?,
    val target: NavKey,
)
