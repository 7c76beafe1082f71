package org.evvero.utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The app-wide coroutine scope and dispatcher for IO work. */
object CoroutinesScopesModule {
    fun providesCoroutineIoScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun providesCoroutineIoDispatcher(): CoroutineDispatcher = Dispatchers.IO
}
