package de.dalbevik.myzel.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.core.os.LocaleListCompat
import dagger.hilt.android.EntryPointAccessors
import de.dalbevik.myzel.repo.RepoUpdateRun
import de.dalbevik.myzel.repo.RepoUpdateStep
import org.evvero.R
import org.evvero.database.Repository

/** What the repository in work is doing. */
enum class RepoPhase { WAITING, CHECKING, LOADING, LOADED, SAVING }

/** Where the board keeps the top of its result, to dismiss it once it scrolls away. */
internal class BoardPosition {
    var top: Float = Float.NaN
    var resultTop: Float = Float.NaN
}

/** The repository [run] works on, with its position and progress; null once the run is over. */
internal fun toUpdate(run: RepoUpdateRun, names: Map<Long, String>): RepoUpdate? {
    val current = run.current?.takeUnless { run.isFinished } ?: return null
    val step = run.step(current)
    val phase = when (step) {
        RepoUpdateStep.Checking -> RepoPhase.CHECKING
        is RepoUpdateStep.Loading -> RepoPhase.LOADING
        RepoUpdateStep.Loaded -> RepoPhase.LOADED
        is RepoUpdateStep.Saving -> RepoPhase.SAVING
        else -> RepoPhase.WAITING
    }
    val percent = (step as? RepoUpdateStep.Loading)?.percent ?: (step as? RepoUpdateStep.Saving)?.percent
    return RepoUpdate(names[current] ?: "", run.number, run.total, phase, percent, run.progress)
}

/** The repository's name and what it is doing. */
@Composable
internal fun displayText(update: RepoUpdate): String {
    val phase = when (update.phase) {
        RepoPhase.WAITING -> stringResource(R.string.myzel_board_waiting)
        RepoPhase.CHECKING -> stringResource(R.string.myzel_board_checking)
        RepoPhase.LOADING -> stringResource(R.string.myzel_board_loading, update.percent ?: 0)
        RepoPhase.LOADED -> stringResource(R.string.myzel_board_loaded)
        RepoPhase.SAVING -> stringResource(R.string.myzel_board_saving_plain)
    }
    return stringResource(R.string.myzel_board_row, update.name, phase)
}

/** The repositories as the board names them; empty in previews. */
@Composable
internal fun rememberRepoState(): RepoState {
    if (LocalInspectionMode.current) return RepoState(0, 0, null)
    val context = LocalContext.current
    val manager = remember { EntryPointAccessors.fromApplication(context, RepoIssuesEntryPoint::class.java).repoManager() }
    val repos by manager.repositoriesState.collectAsState()
    val list = repos.orEmpty()
    return RepoState(
        issues = list.count { it.enabled && it.lastError != null },
        active = list.count { it.enabled },
        lastUpdated = list.mapNotNull { it.lastUpdated }.maxOrNull(),
        names = list.associate { it.repoId to it.displayName() },
    )
}

/** The repository's name in the user's languages, or its address when it has none. */
fun Repository.displayName(): String = getName(LocaleListCompat.getDefault()) ?: address
