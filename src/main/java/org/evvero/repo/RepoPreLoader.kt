package org.evvero.repo

import android.content.Context
import java.io.FileNotFoundException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import org.evvero.database.InitialRepository

/**
 * The preset repositories that a new database starts with, from the "default_repos.json" asset
 * (a list of [DefaultRepository]); none without that asset.
 */
class RepoPreLoader(private val context: Context) : () -> List<@JvmSuppressWildcards InitialRepository> {
    val defaultRepositories: List<DefaultRepository> by lazy {
        try {
            context.assets.open("default_repos.json")
                .use { Json.decodeFromStream(ListSerializer(DefaultRepository.serializer()), it) }
        } catch (_: FileNotFoundException) {
            emptyList()
        }
    }

    override fun invoke(): List<InitialRepository> = defaultRepositories.map { it.toInitialRepository() }
}
