package de.dalbevik.myzel.ui.discover

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.evvero.database.FDroidDatabase
import org.evvero.ui.discover.AppDiscoverItem

/**
 * Compose helper that resolves the latest version name for every
 * package in [list], keyed by package name.
 *
 * Re-runs when any (package, lastUpdated) pair changes.
 *
 * In Compose Preview mode the database is unavailable, so this helper
 * short-circuits to an empty map.
 */
@Composable
fun rememberLatestVersionNames(list: List<AppDiscoverItem>): Map<String, String> {
    if (LocalInspectionMode.current) return emptyMap()
    val context = LocalContext.current
    // The database is looked up once per composition through the Hilt entry point and then reused
    // on recomposition.
    val db: FDroidDatabase = remember {
        EntryPointAccessors.fromApplication(context, DatabaseEntryPoint::class.java).db()
    }
    val keys = list.map { it.packageName to it.lastUpdated }
    // Pairing each package with lastUpdated in the key makes an update to an app trigger a new
    // query, not just changes to the set of packages. Until the query returns, callers see the
    // empty initial map.
    val names by produceState(emptyMap<String, String>(), keys) {
        // The DAO query is blocking, so it runs on the IO dispatcher rather than the main thread.
        value = withContext(Dispatchers.IO) {
            db.versionDao.getLatestVersionNames(keys.map { it.first })
        }
    }
    return names
}
