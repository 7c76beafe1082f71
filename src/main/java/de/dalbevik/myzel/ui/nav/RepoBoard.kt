/*
 * Shows the progress of a repository update run as a board in place of other content.
 * RepoBoardSwitch follows the runs published by the repo update manager through rememberRepoBoard,
 * and shows RepoBoardDisplay instead of its content while a run exists. A finished run stays on
 * screen until it is tapped or scrolled away. RepoBoardDisplay builds a header from boardHeader
 * and one row per repository, and rowWindow picks at most six of those rows to show. Each row
 * pairs a name, a StepDots bar and a symbol; rows, dots and the switch animate only with
 * richMotion, otherwise they snap.
 */
package de.dalbevik.myzel.ui.nav

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dagger.hilt.android.EntryPointAccessors
import de.dalbevik.design.components.DeviceDisplay
import de.dalbevik.design.components.StatusTone
import de.dalbevik.design.components.displayColor
import de.dalbevik.design.theme.DesignType
import de.dalbevik.design.theme.LocalDesignColors
import de.dalbevik.design.theme.LocalDesignEffects
import de.dalbevik.design.theme.DalbevikMotion
import de.dalbevik.myzel.repo.RepoOutcome
import de.dalbevik.myzel.repo.RepoUpdateRun
import de.dalbevik.myzel.repo.RepoUpdateStep
import kotlinx.coroutines.delay
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt
import java.util.Locale
import org.evvero.R

/** Kopfzeile der Anzeige: während des Laufs der Fortschritt des aktuellen Repos, danach
 *  das Urteil über alle Repos und eine Zusammenfassung mit Anzahl und Dauer. */
@Composable
private fun boardHeader(run: RepoUpdateRun, names: Map<Long, String>): BoardHeader {
        // A non-null update means a repository is still being worked on, so the header shows its
        // name via displayText and its position, with the percentage as a whole number when one is
        // known.
        val update = toUpdate(run, names)
        if (update != null) {
            // Ein Repo in Arbeit: Fortschrittszeile.
            val prozent = update.percent
            val status =
                if (prozent != null) {
                    stringResource(R.string.myzel_display_repo_step, update.number, update.total, prozent.toInt())
                } else {
                    stringResource(R.string.myzel_display_repo_number, update.number, update.total)
                }
            return BoardHeader(displayText(update), StatusTone.ACCENT, status)
        }
        // Lauf beendet: Urteil über alle Repos.
        val failedIds = run.repoIds.filter { id -> run.outcome(id) == RepoOutcome.FAILED }
        val changedIds = run.repoIds.filter { id -> run.outcome(id) == RepoOutcome.CHANGED }
        // Any repo not Done after the run ended means the run stopped early, and this verdict
        // outranks every other branch below.
        val offen = run.repoIds.count { id -> run.step(id) !is RepoUpdateStep.Done }

        // Name des einzigen Repos der Liste, sofern es genau eines mit bekanntem Namen ist.
        val oneName = { ids: List<Long> -> ids.singleOrNull()?.let { names[it] }?.takeIf { it.isNotEmpty() } }

        val einsFailed = oneName(failedIds)
        val einsChanged = oneName(changedIds)
        val headline: String
        // The branches run in order of priority: cancelled, then failures, then changes, and the
        // all-current headline only when nothing failed or changed. For example, two failed and
        // three changed repos give the failure plural with count 2.
        val tone: StatusTone =
            when {
                offen > 0 -> {
                    headline = stringResource(R.string.myzel_board_cancelled)
                    StatusTone.NEUTRAL
                }

                einsFailed != null -> {
                    headline = stringResource(R.string.myzel_board_failed_one, einsFailed)
                    StatusTone.ERROR
                }

                failedIds.isNotEmpty() -> {
                    headline = pluralStringResource(R.plurals.myzel_board_failed, failedIds.size, failedIds.size)
                    StatusTone.ERROR
                }

                einsChanged != null -> {
                    headline = stringResource(R.string.myzel_board_changed_one, einsChanged)
                    StatusTone.POSITIVE
                }

                changedIds.isNotEmpty() -> {
                    headline = pluralStringResource(R.plurals.myzel_board_changed, changedIds.size, changedIds.size)
                    StatusTone.POSITIVE
                }

                else -> {
                    headline = stringResource(R.string.myzel_display_repos_current)
                    StatusTone.POSITIVE
                }
            }
        // The duration uses the first configured locale, so the decimal separator follows the
        // user's language.
        val sekunden = seconds(run.durationMillis, LocalConfiguration.current.locales[0])
        val zusammenfassung =
            pluralStringResource(R.plurals.myzel_board_summary, run.total, run.total, sekunden)
        return BoardHeader(headline, tone, zusammenfassung)
    }

/** Dauer in Sekunden, unter zehn Sekunden mit einer Nachkommastelle. */
private fun seconds(lauf: Long, locale: Locale): String {
    // Examples: 3400 ms gives 3.4, shown as "3.4", or "3,4" under a German locale; 12600 ms is at
    // least ten seconds, so %.0f rounds it to "13".
    val s = lauf / 1000.0
    val muster = if (s < 10) "%.1f" else "%.0f"
    return String.format(locale, muster, s)
}

/**
 * Upper bound on rows shown at once; rowWindow slides through longer lists.
 */
private const val VisibleRows = 6

/** Ausschnitt der sichtbaren Zeilen, wenn es mehr Repos gibt als Platz. */
private fun rowWindow(run: RepoUpdateRun): IntRange {
    val total = run.total
    // Short lists show every row, and an empty run yields an empty range.
    if (total <= VisibleRows) return 0 until total
    val anchor =
        if (run.isFinished) {
            // Beendet: erstes fehlgeschlagenes Repo, sonst das letzte; laufend: das aktuelle.
            run.repoIds.indexOfFirst { id -> run.outcome(id) == RepoOutcome.FAILED }
                .takeIf { it >= 0 } ?: (total - 1)
        } else {
            // run.number minus one is used as the row index of the repo in progress.
            run.number - 1
        }
    // Eine Zeile vor dem Anker bleibt sichtbar.
    val start = (anchor - 1).coerceIn(0, total - VisibleRows)
    return start until start + VisibleRows
}

/**
 * Holds the board state for this composition and keeps it in step with the manager's runs.
 */
@Composable
private fun rememberRepoBoard(): RepoBoardState {
    val state = remember { RepoBoardState() }
    // In inspection mode, as in previews, the state stays empty and no manager is looked up or
    // collected.
    if (LocalInspectionMode.current) return state
    val context = LocalContext.current
    val manager =
        remember {
            // The manager is fetched once from the application's Hilt entry point and kept across
            // recompositions.
            EntryPointAccessors
                .fromApplication(
                    context,
                    RepoIssuesEntryPoint::class.java,
                ).repoUpdateManager()
        }
    LaunchedEffect(manager) {
        // Die Anzeige folgt den Läufen des Managers.
        var joinedId: Long? = null
        // joinedId remembers the last run seen live. When the flow turns null, manager.latestRun
        // is passed on only if its id differs from that run. The run already followed live, or a
        // null latestRun, results in show(null).
        manager.updateRun.collect { next ->
            if (next != null) {
                joinedId = next.id
                state.show(next)
            } else {
                state.show(manager.latestRun?.takeUnless { it.id == joinedId })
            }
        }
    }
    return state
}

/**
 * Null for every step other than Done, so callers can compare against an outcome without checking
 * the step type.
 */
private fun RepoUpdateRun.outcome(id: Long): RepoOutcome? = (step(id) as? RepoUpdateStep.Done)?.outcome

/** Ob der Zeitpunkt mehr als drei Sekunden zurückliegt. */
fun isOld(timestamp: Long): Boolean = System.currentTimeMillis() - timestamp > 3000L

/**
 * Row height, and the gap above each row that RepoBoardRow applies as top padding.
 */
private val RowHeight = 16.dp
private val RowGap = 6.dp

// Breite der Symbolspalte am Zeilenende.
private val SymbolWidth = 44.dp
/**
 * Dot edge length and spacing for StepDots; together they set the stride that decides how many
 * dots fit.
 */
private val DotSize = 5.dp
private val DotGap = 2.dp

// Verschiebung, ab der die beendete Anzeige beim Scrollen verschwindet.
private val SCROLL_SLOP = 8.dp

/**
 * Clips the tap ripple of a finished board to rounded corners.
 */
private val BoardTapShape = RoundedCornerShape(12.dp)

/** Eine Zeile je Repo; sichtbar ist nur der Ausschnitt aus [rowWindow]. Beim Ein- und
 *  Ausblenden laufen die Zeilen gestaffelt. */
@Composable
private fun RepoBoardRows(
    run: RepoUpdateRun,
    names: Map<Long, String>,
    visible: Boolean,
) {
    val expressive = LocalDesignEffects.current.richMotion
    val window = rowWindow(run)
    // settled trails visible by 650 ms, so visibilityChanged is true only during that span after a
    // show or hide. Only then do rows get staggered delays; a row entering the window because the
    // run advanced animates at once.
    var settled by remember { mutableStateOf(visible) }
    val visibilityChanged = visible != settled
    LaunchedEffect(visible) {
        // Nach dem Wechsel wieder ruhen, damit spätere Schritte nicht gestaffelt laufen.
        delay(650)
        settled = visible
    }
    Column(Modifier.fillMaxWidth(), Arrangement.Top, Alignment.Start) {
        for ((row, id) in run.repoIds.withIndex()) {
            // Zeilen bleiben ihrem Repo zugeordnet, auch wenn der Ausschnitt wandert.
            key(id) {
                // Enter delays grow downward from the window top, and exit delays grow upward from
                // its bottom at half the pace. With window 4..9, row 6 starts expanding after 110
                // ms and fading in after 216 ms. On hiding it waits 3 * 55 / 2 = 82 ms, because
                // the division is on integers.
                val enterDelay = if (visibilityChanged) (row - window.first) * 55 else 0
                val exitDelay = if (visibilityChanged) (window.last - row) * 55 / 2 else 0
                // Rows outside the window stay composed but hidden, so moving the window collapses
                // and expands rows instead of rebuilding them.
                val shown = visible && row <= window.last && window.first <= row
                AnimatedVisibility(
                    visible = shown,
                    enter =
                        if (expressive) {
                            expandVertically(
                                animationSpec =
                                    tween(
                                        320,
                                        enterDelay,
                                        DalbevikMotion.EmphasizedDecelerate,
                                    ),
                                expandFrom = Alignment.Top,
                            ) + fadeIn(tween(320, enterDelay + 106))
                        } else {
                            // Without richMotion, rows appear and vanish instantly.
                            EnterTransition.None
                        },
                    exit =
                        if (expressive) {
                            shrinkVertically(
                                animationSpec =
                                    tween(
                                        213,
                                        exitDelay,
                                        DalbevikMotion.EmphasizedAccelerate,
                                    ),
                                shrinkTowards = Alignment.Top,
                            ) + fadeOut(tween(160, exitDelay))
                        } else {
                            ExitTransition.None
                        },
                ) {
                    // Only the current repo of an unfinished run is highlighted; a missing name
                    // shows as an empty label.
                    RepoBoardRow(
                        name = names[id] ?: "",
                        step = run.step(id),
                        highlighted = !run.isFinished && run.current == id,
                    )
                }
            }
        }
    }
}

/** Name, Punktzeile und Symbol eines Repos; für Screenreader eine einzige Beschreibung. */
@Composable
private fun RepoBoardRow(name: String, step: RepoUpdateStep, highlighted: Boolean) {
    val colors = LocalDesignColors.current
    val accent = displayColor(StatusTone.ACCENT)
    val style = DesignType.value.copy(fontSize = 11.sp, lineHeight = 14.sp)
    // The whole row is read as one sentence built from the name and stepDescription;
    // clearAndSetSemantics below hides the individual texts from screen readers.
    val description = stringResource(R.string.myzel_board_row, name, stepDescription(step))
    val (symbol, symbolColor) =
        when {
            step == RepoUpdateStep.Waiting -> "·" to colors.displayDim
            step is RepoUpdateStep.Loading -> "${step.percent} %" to accent
            step is RepoUpdateStep.Saving -> (step.percent?.let { "$it %" } ?: "") to accent
            step is RepoUpdateStep.Done ->
                when (step.outcome) {
                    RepoOutcome.CHANGED -> (if (step.apps > 0) "+${step.apps}" else "+") to colors.ledGreen
                    RepoOutcome.UNCHANGED -> "=" to colors.displayDim
                    RepoOutcome.FAILED -> "!" to colors.ledRed
                }

            else -> "" to accent
        }
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(top = RowGap)
                .height(RowHeight)
                .clearAndSetSemantics { contentDescription = description },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Name and dots split the width left after the two 10 dp spacers and the fixed symbol
        // column in a ratio of 38 to 62.
        Text(
            text = name.uppercase(Locale.ROOT),
            modifier = Modifier.weight(0.38f),
            color = if (highlighted) accent else colors.displayDim,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = style,
        )
        Spacer(Modifier.width(10.dp))
        StepDots(step, accent, Modifier.weight(0.62f))
        Spacer(Modifier.width(10.dp))
        // The fixed width keeps the dots of every row ending at the same position, with the symbol
        // aligned to the end.
        Text(
            text = symbol,
            modifier = Modifier.width(SymbolWidth),
            color = symbolColor,
            textAlign = TextAlign.End,
            maxLines = 1,
            style = style,
        )
    }
}

/**
 * Spoken counterpart of the row symbol; Saving without a percentage and Changed with zero apps
 * fall back to plain texts.
 */
@Composable
private fun stepDescription(step: RepoUpdateStep): String =
    when (step) {
        RepoUpdateStep.Waiting -> stringResource(R.string.myzel_board_waiting)
        RepoUpdateStep.Checking -> stringResource(R.string.myzel_board_checking)
        is RepoUpdateStep.Loading -> stringResource(R.string.myzel_board_loading, step.percent)
        RepoUpdateStep.Loaded -> stringResource(R.string.myzel_board_loaded)
        is RepoUpdateStep.Saving ->
            step.percent?.let { stringResource(R.string.myzel_board_saving, it) }
                ?: stringResource(R.string.myzel_board_saving_plain)

        is RepoUpdateStep.Done ->
            when (step.outcome) {
                RepoOutcome.CHANGED ->
                    if (step.apps > 0) {
                        pluralStringResource(R.plurals.myzel_board_changed_apps, step.apps, step.apps)
                    } else {
                        stringResource(R.string.myzel_board_changed_plain)
                    }

                RepoOutcome.UNCHANGED -> stringResource(R.string.myzel_board_unchanged)
                RepoOutcome.FAILED -> stringResource(R.string.myzel_board_failed_row)
            }
    }

/** Zeigt ohne Lauf [content], sonst die Anzeige des Laufs. Ein beendeter Lauf bleibt stehen,
 *  bis er angetippt oder um mehr als [SCROLL_SLOP] verschoben wird. */
@Composable
fun RepoBoardSwitch(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val state = rememberRepoBoard()
    val run = state.run
    // Der zuletzt gezeigte Lauf, damit die Zeilen nach seinem Ende noch einklappen können.
    var kept by remember { mutableStateOf<RepoUpdateRun?>(null) }
    // rowsVisible drives the row animation. It is switched off 650 ms before kept is cleared,
    // matching the settle delay in RepoBoardRows, so the rows fold away before content replaces
    // the board.
    var rowsVisible by remember { mutableStateOf(false) }
    // A new run is kept and its rows are shown at once. When the run turns null after one was
    // shown, the rows fold first and the board leaves after the delay. A new run arriving during
    // the delay restarts this effect, which cancels the pending clear of kept.
    LaunchedEffect(run) {
        if (run != null) {
            kept = run
            rowsVisible = true
        } else if (kept != null) {
            rowsVisible = false
            delay(650)
            kept = null
        }
    }
    val finished = run?.takeIf { it.isFinished }
    val position = remember { BoardPosition() }
    // resultTop is the reference point for scroll dismissal. It is copied from the last known top
    // when a finished run appears, and reset to NaN otherwise.
    LaunchedEffect(finished) { position.resultTop = if (finished != null) position.top else Float.NaN }
    // Example: at density 2 the 8 dp slop is 16 px, so a finished board is dismissed once its top
    // moves more than 16 px within the window.
    val slop = with(LocalDensity.current) { SCROLL_SLOP.toPx() }
    val effect: FiniteAnimationSpec<Float> =
        if (LocalDesignEffects.current.richMotion) {
            tween(300)
        } else {
            snap()
        }
    // contentKey only tells the board apart from the content, so one run replacing another updates
    // in place without a cross-fade. using(null) turns off size animation between the two.
    AnimatedContent(
        targetState = run ?: kept,
        modifier =
            modifier
                .onGloballyPositioned { coordinates ->
                    val currentTop = coordinates.positionInWindow().y
                    // The top is recorded even while a run is in progress, so the effect above has
                    // a value ready when the run finishes.
                    position.top = currentTop
                    if (finished == null) return@onGloballyPositioned
                    // If layout runs before the effect sets resultTop, the first measured position
                    // becomes the reference.
                    if (position.resultTop.isNaN()) {
                        position.resultTop = currentTop
                    } else if (abs(currentTop - position.resultTop) > slop) {
                        state.dismiss()
                    }
                },
        transitionSpec = { (fadeIn(effect) togetherWith fadeOut(effect)).using(null) },
        label = "repoBoard",
        contentKey = { it != null },
    ) { shown ->
        if (shown == null) {
            content()
        } else if (shown.isFinished) {
            // Ein Tippen auf die beendete Anzeige schließt sie.
            val dismissLabel = stringResource(R.string.myzel_board_dismiss)
            RepoBoardDisplay(
                shown,
                rowsVisible,
                Modifier
                    .clip(BoardTapShape)
                    .clickable(
                        onClickLabel = dismissLabel,
                        onClick = { state.dismiss() },
                    ),
            )
        } else {
            // A running board has no click handler, so it cannot be dismissed.
            RepoBoardDisplay(shown, rowsVisible)
        }
    }
}

/**
 * Renders one run as a device display, with the header from boardHeader and the row list as its
 * body.
 */
@Composable
fun RepoBoardDisplay(
    run: RepoUpdateRun,
    rowsVisible: Boolean,
    modifier: Modifier = Modifier,
) {
    // Names come from rememberRepoState and are shared by the header and the rows.
    val names = rememberRepoState().names
    val (title, tone, status) = boardHeader(run, names)
    // The display counts as busy while the run is unfinished and as settled once it has finished.
    DeviceDisplay(
        title,
        tone,
        modifier,
        status,
        status = { RepoBoardRows(run, names, rowsVisible) },
        stateKey = run.isFinished,
        pulse = !run.isFinished,
    )
}

/** Punktzeile eines Repos: füllt sich mit dem Fortschritt des Schritts. Bei unbestimmten
 *  Schritten wandert ein Punkt durch den freien Teil, bei laufendem Fortschritt blinkt der
 *  letzte gefüllte Punkt. Beides nur mit richMotion. */
@Composable
private fun StepDots(step: RepoUpdateStep, color: Color, modifier: Modifier) {
    val colors = LocalDesignColors.current
    val expressive = LocalDesignEffects.current.richMotion
    // Ein Fehlschlag leert die Zeile.
    val rawProgress =
        if (step is RepoUpdateStep.Done && step.outcome == RepoOutcome.FAILED) 0f else step.fraction
    val progress by animateFloatAsState(
        targetValue = rawProgress,
        animationSpec = if (expressive) tween(260, easing = DalbevikMotion.Standard) else snap(),
        label = "boardDots",
    )
    // Checking, and Saving without a percentage, have no measurable progress and get the moving
    // dot. Loading, and Saving with a percentage, get the blinking last dot. No step is both.
    val isIndeterminate = step == RepoUpdateStep.Checking || (step is RepoUpdateStep.Saving && step.percent == null)
    val isProgress = step is RepoUpdateStep.Loading || (step is RepoUpdateStep.Saving && !isIndeterminate)
    var scan = 0f
    var blink = 1f
    // The infinite transition is created only when needed. Without richMotion, scan stays 0 and
    // blink stays 1, so no dot moves or blinks.
    if (expressive && (isIndeterminate || isProgress)) {
        val transition = rememberInfiniteTransition(label = "boardRow")
        scan =
            transition.animateFloat(
                0f,
                1f,
                infiniteRepeatable(tween(1400, easing = LinearEasing)),
                label = "boardScan",
            ).value
        // blink swings from 1 to 0.2 and back, 500 ms each way, and scales the alpha of the last
        // filled dot.
        blink =
            transition
                .animateFloat(
                    1f,
                    0.2f,
                    infiniteRepeatable(tween(500, easing = LinearEasing), RepeatMode.Reverse),
                    label = "boardBlink",
                ).value
    }
    // Unverändert bleibt gedimmt.
    val elemente =
        if (step is RepoUpdateStep.Done && step.outcome == RepoOutcome.UNCHANGED) colors.displayDim else color
    // Bei RTL füllt sich die Zeile von rechts.
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    Canvas(modifier.height(DotSize)) {
        val dot = DotSize.toPx()
        val gap = DotGap.toPx()
        val stride = dot + gap
        // As many dots fit as the width allows with a gap between each pair, and at least one.
        // With 10 px dots, 4 px gaps and a 100 px width, floor(104 / 14) gives 7 dots.
        val anzahl = floor((size.width + gap) / stride).toInt().coerceAtLeast(1)
        // Continuing the example, progress 0.5 fills round(3.5) = 4 dots.
        val filled = (progress * anzahl).roundToInt()
        // The scanner moves over the unfilled dots only. With 7 dots and 4 filled, rest is 3, so
        // scan 0.9 gives index 2 + 4 = 6, and a scan near 1 is clamped to the last dot. When every
        // dot is filled, the scanner lands on the last filled dot; -1 matches no dot.
        val scanner =
            when {
                !isIndeterminate -> -1
                else -> {
                    // Der wandernde Punkt bleibt im ungefüllten Teil.
                    val rest = anzahl - filled
                    (scan * rest).toInt().coerceAtMost(rest - 1) + filled
                }
            }
        val eckwert = CornerRadius(1.dp.toPx())
        for (i in 0 until anzahl) {
            // In RTL, dot 0 sits at the right edge: with a 100 px width and 10 px dots it starts
            // at x = 90.
            val x = if (rtl) size.width - dot - i * stride else i * stride
            val dotColor =
                when {
                    i == scanner -> color

                    i < filled && isProgress && i == filled - 1 -> elemente.copy(alpha = elemente.alpha * blink)

                    i < filled -> elemente

                    else -> colors.displayOff
                }
            drawRoundRect(
                color = dotColor,
                topLeft = Offset(x, 0f),
                size = Size(dot, dot),
                cornerRadius = eckwert,
            )
        }
    }
}
