package org.evvero

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.internal.GeneratedComponentManager
import java.security.Security
import keystore.AndroidKeyStoreProvider

/** The object graph (the app's Dagger component) of the application the test runs under: App or [GraphTestApp]. */
fun appGraph(context: Context = ApplicationProvider.getApplicationContext()): App_HiltComponents.SingletonC =
    (context.applicationContext as GeneratedComponentManager<*>).generatedComponent() as App_HiltComponents.SingletonC

/**
 * An application with the app's own graph but without App's start (no workers, no repository moves); only the
 * keystore stand-in comes in, as App's start adds it.
 */
class GraphTestApp : Application(), GeneratedComponentManager<Any> {
    private val graph by lazy {
        DaggerApp_HiltComponents_SingletonC.builder().applicationContextModule(ApplicationContextModule(this)).build()
    }
    override fun onCreate() {
        super.onCreate()
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreProvider())
    }
    override fun generatedComponent(): Any = graph
}
