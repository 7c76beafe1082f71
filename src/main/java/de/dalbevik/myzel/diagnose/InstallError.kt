/*
 * Records one failed install: when, which version, and optional error text.
 */
package de.dalbevik.myzel.diagnose

data class InstallError(val time: Long, val versionName: String, val message: String?)
