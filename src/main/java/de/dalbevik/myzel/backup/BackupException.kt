/*
 * Backup error that carries an Int messageRes in place of a message string.
 */
package de.dalbevik.myzel.backup

class BackupException(val messageRes: Int, cause: Throwable? = null) : Exception(null, cause)
