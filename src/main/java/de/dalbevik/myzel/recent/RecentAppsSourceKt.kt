/*
 * Exposes the Neueste count to Compose by fetching RecentAppsSource from the Hilt application
 * graph and collecting its count state.
 */
@file:JvmName("RecentAppsSourceKt")

package de.dalbevik.myzel.recent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import dagger.hilt.android.EntryPointAccessors

/**
 * Anzahl der apps in "Neueste"; in der Inspection-Vorschau `null`.
 */
@Composable
fun rememberRecentAppsCount(): Int? {
    // In previews it skips the entry-point lookup and returns null, the same value the count has
    // before it is known.
    if (LocalInspectionMode.current) return null
    val context = LocalContext.current
    val source = remember {
        EntryPointAccessors.fromApplication(context, RecentAppsEntryPoint::class.java).recentAppsSource()
    }
    return source.count.collectAsState().value
}
