package org.evvero.db

import android.database.sqlite.SQLiteDatabase
import org.evvero.database.InitialRepository
import org.evvero.database.insertRepository

/** Puts the preset repositories into a new database, in their order. */
class InitialData(private val presets: () -> List<InitialRepository>) {
    fun onCreate(db: SQLiteDatabase) {
        presets().forEach { insertRepository(db, it) }
    }
}
