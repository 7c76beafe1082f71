package de.dalbevik.myzel.watch

/** The part of a watch install or uninstall that failed. */
enum class WatchInstallProblem { DOWNLOAD, CHECK, INSTALL, UNINSTALL }
