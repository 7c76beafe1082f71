package org.evvero.download

/** An address that serves the same repository: its official mirror or one the user added. */
data class Mirror(val baseUrl: String) {
    /** The full address of [path] below this mirror. */
    fun getUrl(path: String): String = baseUrl.trimEnd('/') + "/" + path.trimStart('/')
}
