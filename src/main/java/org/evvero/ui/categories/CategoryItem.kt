package org.evvero.ui.categories

import androidx.compose.ui.graphics.vector.ImageVector

/** A category of a repository, as chips and lists show it. */
data class CategoryItem(
    val id: String,
    val name: String,
    val imageVector: ImageVector,
)
