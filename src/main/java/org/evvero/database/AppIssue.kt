package org.evvero.database

/** Why an installed app gets no updates from the repositories. */
sealed class AppIssue

/** A repository other than the preferred one has an update. */
data class UpdateInOtherRepo(val repoIdWithUpdate: Long) : AppIssue()

/** No version is signed like the installed app; a repository with another signer may have it. */
data class NoCompatibleSigner(val repoIdWithCompatibleSigner: Long? = null) : AppIssue()

/** The installed version has a known vulnerability. */
object KnownVulnerability : AppIssue()

/** No enabled repository has the app. */
object NotAvailable : AppIssue()
