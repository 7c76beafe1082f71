package de.dalbevik.myzel.repo

import org.evvero.database.Repository

/**
 * Addresses of repositories that are updated after all others.
 */
val LARGE_REPOS = setOf(
    "https://f-droid.org/repo",
    "https://f-droid.org/archive",
)

/**
 * Returns [repositories] ordered so that ones listed in [LARGE_REPOS] come last. The relative order
 * of everything else is left untouched.
 */
fun inUpdateOrder(repositories: List<Repository>): List<Repository> {
    // Callers get a new list, and the input list is not modified.
    return largeReposLast(repositories) { repository ->
        repository.address
    }
}

/**
 * sortedWith is stable, and false sorts before true, so only the large repositories move to the
 * end, each group keeping its input order.
 */
fun <T> largeReposLast(
    repositories: List<T>,
    address: (T) -> String,
): List<T> {
    // Trailing slashes are ignored when matching against LARGE_REPOS.
    return repositories.sortedWith { first, second ->
        compareValues(
            LARGE_REPOS.contains(address(first).trimEnd('/')),
            LARGE_REPOS.contains(address(second).trimEnd('/')),
        )
    }
}
