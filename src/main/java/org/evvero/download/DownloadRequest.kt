package org.evvero.download

import android.net.Uri
import java.net.Proxy
import org.evvero.database.Repository
import org.evvero.index.v2.FileV2

/**
 * A file to fetch from a repository: the addresses to try in turn, the proxy and the repository's
 * basic-auth login. It is also the image model of a repository's icons (see [getImageModel]).
 */
data class DownloadRequest(
    val indexFile: FileV2,
    val mirrors: List<Mirror>,
    val proxy: Proxy?,
    val username: String? = null,
    val password: String? = null,
)

/** The addresses of [this] repository to try, its own address first, without the disabled ones. */
val Repository.enabledMirrors: List<Mirror>
    get() = (listOf(address) + mirrors + userMirrors).distinct()
        .filter { it == address || it !in disabledMirrors }.map(::Mirror)

/** The request for [file] of [repository], or null without a repository. */
fun FileV2.getImageModel(repository: Repository?, proxy: Proxy?): Any? {
    if (repository == null) return null
    return DownloadRequest(this, repository.enabledMirrors, proxy, repository.username, repository.password)
}

@JvmName("getImageModelOf")
fun getImageModel(file: FileV2, repository: Repository?, proxy: Proxy?): Any? =
    file.getImageModel(repository, proxy)

/** The address of [file] below [this] repository address. */
fun String.getUri(file: FileV2): Uri = Uri.parse(Mirror(this).getUrl(file.name))
