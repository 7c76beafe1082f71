package de.dalbevik.myzel.ui.categories

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.NavigateNext
import androidx.compose.material.icons.filled.Watch

/** The icons of the category list's watch row. */
object AppIcons {
    val Watch = Icons.Default.Watch
    val NavigateNext = Icons.AutoMirrored.Filled.NavigateNext
}
