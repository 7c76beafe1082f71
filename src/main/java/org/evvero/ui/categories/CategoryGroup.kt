/*
 * Holds a category group's id, string-resource name and summary, and icon.
 */
package org.evvero.ui.categories

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

data class CategoryGroup(
    val id: String,
    @StringRes val name: Int,
    @StringRes val summary: Int,
    val imageVector: ImageVector,
)
