package de.dalbevik.myzel.diagnose

/** Who installed an app, as [installerKind] tells them apart. */
enum class InstallerKind { UNKNOWN, SELF, ADB, FILE, STORE }
