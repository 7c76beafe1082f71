package org.evvero.ui.utils

import org.evvero.database.Repository

/** The repository's address as shown to the user: without the "https://" that nearly all have. */
fun Repository.getAddressForUi(): String = address.removePrefix("https://")
