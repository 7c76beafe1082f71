package org.evvero.ui.utils

import android.text.format.Formatter
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import org.evvero.ui.apps.AppUpdateItem

/** "installed → new", followed by [extra] when given; a missing installed version shows the new one alone. */
@Composable
fun VersionLine(installed: String?, available: String?, extra: String? = null) {
    val versions = listOfNotNull(installed, available).distinct().joinToString(" → ")
    Text(listOfNotNull(versions.ifEmpty { null }, extra).joinToString(" · "))
}

/** The installed version and the one that the update brings. */
@Composable
fun VersionLine(item: AppUpdateItem) = VersionLine(item.installedVersionName, item.update.versionName)

/** [VersionLine] with the download size, when it is known. */
@Composable
fun VersionLineWithSize(installed: String?, available: String?, size: Long?) =
    VersionLine(installed, available, size?.let { Formatter.formatFileSize(LocalContext.current, it) })
