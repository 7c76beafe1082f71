/*
 * Turns a per-app content-type function into an index lookup over the given app list.
 */
package de.dalbevik.myzel.ui.repositories.add

import org.evvero.database.MinimalApp

class AddRepoPreviewContentType(
    private val contentType: (MinimalApp) -> Any?,
    private val items: List<MinimalApp>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
