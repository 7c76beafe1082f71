/*
 * Builds, once at construction, the intents a panel needs for one package. Launch, uninstall and
 * share are each null when they cannot apply, so callers can hide that action. App details is
 * always present, and all of them use one package URI.
 */
package de.dalbevik.myzel.ui.apps

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.provider.Settings
import androidx.core.net.toUri
import org.evvero.database.Repository

class PanelIntents(
    context: Context,
    entryPoint: AppPanelEntryPoint,
    private val packageName: String,
    title: String,
    repository: Repository?,
) {
    private val packageUri: Uri = Uri.fromParts("package", packageName, null)
    /**
     * Launch is always null for this app's own package. For other packages it is null when the
     * package has no launcher entry.
     */
    val launch: Intent? =
        if (packageName == context.packageName) {
            null
        } else {
            context.packageManager.getLaunchIntentForPackage(packageName)
        }

    // system apps can't be uninstalled
    val uninstall: Intent? = entryPoint.installedAppsCache()
        .installedApps
        .value[packageName]
        ?.takeIf { (it.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_SYSTEM == 0 }
        ?.let { packageInfo ->
            Intent(Intent.ACTION_DELETE).apply {
                setData(packageUri)
                // Asks the system to return the uninstall outcome to a caller that started the
                // intent for a result.
                putExtra(Intent.EXTRA_RETURN_RESULT, true)
            }
        }
    /**
     * The shared text is the repository's web base URL with the package name appended as a path
     * segment. A null repository or web URL gives no share intent.
     */
    val share: Intent? = repository
        ?.webBaseUrl
        ?.toUri()
        ?.buildUpon()
        ?.appendPath(packageName)
        ?.build()
        ?.let { shareUri ->
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, title)
                putExtra(Intent.EXTRA_TITLE, title)
                putExtra(Intent.EXTRA_TEXT, shareUri.toString())
            }
            // Wrapped in a chooser titled with the app name, so the user picks the target app.
            Intent.createChooser(shareIntent, title)
        }
    val appInfo: Intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)
}
