package de.dalbevik.myzel.repo

import android.content.Context

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream

import org.evvero.repo.DefaultRepository

/**
 * Loads the additional repositories from the bundled `dalbevik_repos.json` asset.
 */
fun loadExtraRepos(context: Context): List<DefaultRepository> {
    // The stream is closed by use even when decoding throws, and a missing asset or malformed JSON
    // propagates as an exception instead of yielding an empty list.
    return context.assets
        .open("dalbevik_repos.json")
        .use { Json.decodeFromStream(ListSerializer(DefaultRepository.serializer()), it) }
        .map { it.copy(address = extraRepoAddress(it.address)) }
}

/** The address of the extra repository in the asset. */
internal const val EXTRA_REPO_ADDRESS = "https://apps.extra-repo.example/repo"

/**
 * [address] of the asset, on the server that the setting `myzel.extraRepoServer` (a system
 * property; runs and tests set it to this machine) names in place of the asset's.
 */
internal fun extraRepoAddress(address: String): String =
    System.getProperty("myzel.extraRepoServer")?.let { address.replace("https://apps.extra-repo.example", it) } ?: address
