/*
 * Builds the database so that InitialData adds preset repositories when it is first created.
 */
package org.evvero.db

import android.content.Context
import org.evvero.database.FDroidDatabase

object DatabaseModule {
    fun provideFDroidDatabase(context: Context, initialData: InitialData): FDroidDatabase =
        FDroidDatabase(context, initialData::onCreate)
}
