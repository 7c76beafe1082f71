/*
 * Exposes the FDroidDatabase from Hilt's ViewModelComponent through db(), for lookup through this
 * entry point.
 */
package de.dalbevik.myzel.ui.discover

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ViewModelComponent
import org.evvero.database.FDroidDatabase

@EntryPoint
@InstallIn(ViewModelComponent::class)
interface DatabaseEntryPoint {
    fun db(): FDroidDatabase
}
