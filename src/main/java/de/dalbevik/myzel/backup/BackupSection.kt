package de.dalbevik.myzel.backup

import androidx.annotation.StringRes
import org.evvero.R

/** A part of the backup that can be exported and restored on its own, in the file's order. */
enum class BackupSection(@StringRes val label: Int, @StringRes val summary: Int) {
    REPOSITORIES(R.string.myzel_backup_section_repositories, R.string.myzel_backup_section_repositories_summary),
    FAVORITES(R.string.myzel_backup_section_favorites, R.string.myzel_backup_section_favorites_summary),
    SETTINGS(R.string.myzel_backup_section_settings, R.string.myzel_backup_section_settings_summary),
    APPEARANCE(R.string.myzel_backup_section_appearance, R.string.myzel_backup_section_appearance_summary),
}
