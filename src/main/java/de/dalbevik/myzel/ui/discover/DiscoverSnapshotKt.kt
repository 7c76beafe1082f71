@file:JvmName("DiscoverSnapshotKt")

package de.dalbevik.myzel.ui.discover

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode

import dagger.hilt.android.EntryPointAccessors

/**
 * The last viewed Discover content. `null` if not viewed yet or in preview.
 * Obtained from Hilt via [DiscoverSnapshotEntryPoint].
 */
@Composable
fun rememberSnapshotItems(): SnapshotItems? {
    // Previews have no Hilt graph, so the entry point is not looked up.
    if (LocalInspectionMode.current) return null
    val context = LocalContext.current
    // The singleton is looked up once per composition; collectAsState starts from the current
    // value, so an already cached snapshot shows on the first frame.
    return remember {
        EntryPointAccessors.fromApplication(context, DiscoverSnapshotEntryPoint::class.java)
            .discoverSnapshot()
    }.items.collectAsState().value
}
