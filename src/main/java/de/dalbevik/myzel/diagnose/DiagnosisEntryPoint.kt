/*
 * Gives diagnosis code two getters, one for F-Droid's database and one for its repository manager.
 */
package de.dalbevik.myzel.diagnose

import org.evvero.database.FDroidDatabase
import org.evvero.index.RepoManager

/** Access to F-Droid's database and repository manager. */
interface DiagnosisEntryPoint {
    fun db(): FDroidDatabase
    fun repoManager(): RepoManager
}
