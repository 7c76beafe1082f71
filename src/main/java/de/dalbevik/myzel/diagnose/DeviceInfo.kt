package de.dalbevik.myzel.diagnose

/** A snapshot of the device facts used for diagnosis. */
data class DeviceInfo(
    val sdk: Int,
    val release: String,
    val abis: List<String>,
    val features: Set<String>,
    /** Whether this device allows installing apps. */
    val canInstall: Boolean,
)
