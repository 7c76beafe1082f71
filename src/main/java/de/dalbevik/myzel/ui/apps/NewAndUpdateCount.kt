/*
 * Holds a count of new apps and a count of apps with updates as one value.
 */
package de.dalbevik.myzel.ui.apps

data class NewAndUpdateCount(
    val new: Int,
    val updates: Int,
)
