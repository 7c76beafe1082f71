package de.dalbevik.myzel.watch.setup

import de.dalbevik.myzel.watch.WatchException

/** Warum die Einrichtung strandet: [problem] sagt, was schiefging, und [linkProblem] trägt gegebenenfalls den Grund auf der Verbindungsebene. */
class SetupFailure(
    val problem: SetupProblem,
    detail: String? = null,
    cause: Throwable? = null,
    val linkProblem: WatchException.Reason? = null,
) : Exception(detail, cause)
