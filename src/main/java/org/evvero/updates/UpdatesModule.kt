/*
 * Builds the update checkers by hand, a new instance on every call. A CompatibilityChecker made
 * from the context goes into the UpdateChecker. That UpdateChecker and the database go into the
 * DbAppChecker.
 */
package org.evvero.updates

import android.content.Context
import org.evvero.CompatibilityChecker
import org.evvero.UpdateChecker
import org.evvero.database.DbAppChecker
import org.evvero.database.DbUpdateChecker
import org.evvero.database.FDroidDatabase

/** Provides the checkers that decide which versions fit the device and which are updates. */
object UpdatesModule {
    fun provideCompatibilityChecker(context: Context): CompatibilityChecker = CompatibilityChecker(context)

    fun provideUpdateChecker(compatibilityChecker: CompatibilityChecker): UpdateChecker = UpdateChecker(compatibilityChecker)

    fun provideDbAppChecker(
        context: Context,
        db: FDroidDatabase,
        updateChecker: UpdateChecker,
        compatibilityChecker: CompatibilityChecker,
    ): DbAppChecker = DbAppChecker(db, updateChecker)

    fun provideDbUpdateChecker(
        context: Context,
        db: FDroidDatabase,
        updateChecker: UpdateChecker,
        compatibilityChecker: CompatibilityChecker,
    ): DbUpdateChecker = DbUpdateChecker(db)
}
