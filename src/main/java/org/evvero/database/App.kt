package org.evvero.database

import androidx.core.os.LocaleListCompat
import org.evvero.index.v2.FileV2

/** What an app list row needs of an app, before or without its repository in the database. */
interface MinimalApp {
    val packageName: String
    val name: String?
    val summary: String?

    fun getIcon(locales: LocaleListCompat): FileV2? = null
}

/** An app as one repository's index describes it; texts by locale tag. */
data class AppMetadata(
    val repoId: Long,
    val packageName: String,
    val added: Long,
    val lastUpdated: Long,
    val name: Map<String, String>,
    val summary: Map<String, String>,
    val categories: List<String>? = null,
    val antiFeatures: List<String> = emptyList(),
    val icon: FileV2? = null,
    val description: Map<String, String> = emptyMap(),
    /** The index's texts of the app by key (authorName, webSite, license ...). */
    val texts: Map<String, String> = emptyMap(),
    val donate: List<String> = emptyList(),
    val screenshots: List<FileV2> = emptyList(),
    /** Video links by locale tag. */
    val video: Map<String, String>? = null,
) {
    val authorName: String? get() = texts["authorName"]
    val authorEmail: String? get() = texts["authorEmail"]
    val authorWebSite: String? get() = texts["authorWebSite"]
    val webSite: String? get() = texts["webSite"]
    val sourceCode: String? get() = texts["sourceCode"]
    val issueTracker: String? get() = texts["issueTracker"]
    val changelog: String? get() = texts["changelog"]
    val translation: String? get() = texts["translation"]
    val license: String? get() = texts["license"]
}

/** An app of one repository; [name] and [summary] are in the device's languages. */
data class App(val metadata: AppMetadata) : MinimalApp {
    val repoId: Long get() = metadata.repoId
    override val packageName: String get() = metadata.packageName
    override val name: String? get() = metadata.name.best(LocaleListCompat.getDefault())
    override val summary: String? get() = metadata.summary.best(LocaleListCompat.getDefault())
    override fun getIcon(locales: LocaleListCompat): FileV2? = metadata.icon
}

/** An app as lists show it, from the repository that offers it first. */
data class AppOverviewItem(
    val repoId: Long,
    val packageName: String,
    val added: Long,
    val lastUpdated: Long,
    private val name: Map<String, String>,
    private val summary: Map<String, String>,
    val categories: List<String>?,
    private val antiFeatures: List<String>,
    /** Whether any of its versions runs on this device. */
    val isCompatible: Boolean,
    private val icon: FileV2? = null,
    val authorName: String? = null,
) {
    fun getIcon(locales: LocaleListCompat): FileV2? = icon

    fun getName(locales: LocaleListCompat): String? = name.best(locales)

    fun getSummary(locales: LocaleListCompat): String? = summary.best(locales)

    // Read both as a property and as a getter call.
    @get:JvmName("antiFeatureKeys")
    val antiFeatureKeys: List<String> get() = antiFeatures

    fun getAntiFeatureKeys(): List<String> = antiFeatures

    internal fun matches(term: String): Boolean =
        packageName.contains(term, ignoreCase = true) ||
            (name.values + summary.values).any { it.contains(term, ignoreCase = true) }
}

/** How app lists are sorted. */
enum class AppListSortOrder { NAME, LAST_UPDATED }
