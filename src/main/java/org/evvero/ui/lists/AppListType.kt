/*
 * Models which app list a screen shows as a serializable sealed hierarchy, where each variant
 * carries a title plus any key its list needs.
 */
package org.evvero.ui.lists

import kotlinx.serialization.Serializable

/**
 * Because the class is sealed and serializable, the encoded form records which variant it is, so a
 * value can be restored as the same variant.
 */
@Serializable
sealed class AppListType {
    abstract val title: String

    @Serializable
    data class Category(
        override val title: String,
        val categoryId: String,
    ) : AppListType()

    @Serializable
    data class Repository(
        override val title: String,
        val repoId: Long,
    ) : AppListType()

    @Serializable
    data class Author(
        override val title: String,
        val authorName: String,
    ) : AppListType()

    /**
     * The variants from New onward need no key beyond the title.
     */
    @Serializable
    data class New(
        override val title: String,
    ) : AppListType()

    @Serializable
    data class MostDownloaded(
        override val title: String,
    ) : AppListType()

    @Serializable
    data class RecentlyUpdated(
        override val title: String,
    ) : AppListType()

    @Serializable
    data class All(
        override val title: String,
    ) : AppListType()
}
