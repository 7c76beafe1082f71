/*
 * Keeps four shared composable lambdas for the first-start screen. One fills a RowScope slot with
 * the first_start_button text, and three place FirstStart in a Column with different fixed inputs.
 * Each lambda is created once under its own integer key by composableLambdaInstance and reused
 * wherever it is passed. The three FirstStart lambdas differ only in their NetworkState values, in
 * whether they pass a RepoUpdateProgress or null, and in the modifier. Every body checks whether
 * it may skip and, while tracing is on, wraps its work in a trace section; otherwise it jumps to
 * the group end.
 */
package org.evvero.ui.discover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

import org.evvero.R
import org.evvero.download.NetworkState
import org.evvero.repo.RepoUpdateProgress

internal object `ComposableSingletons$FirstStartKt` {

    /**
     * Text content for a RowScope slot that shows first_start_button. The scope receiver is not
     * used.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val `lambda$-83682210`: (RowScope, Composer, Int) -> Any? =
        composableLambdaInstance(
            -83682210,
            false,
        ) { _: RowScope, composer: Composer, changed: Int ->
            if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0x1)) {
                // Scope lambdas mask changed with 0x11. For changed = 0x10 the result is 0x10,
                // which allows a skip; any other result, such as 0x0, runs the body.
                if (isTraceInProgress()) {
                    traceEventStart(
                        -83682210,
                        changed,
                        -1,
                        "org.evvero.ui.discover.ComposableSingletons\$FirstStartKt.lambda\$-83682210.<anonymous> (FirstStart.kt:73)",
                    )
                }
                Text(
                    text = stringResource(R.string.first_start_button),
                    modifier = Modifier,
                    color = Color.Unspecified,
                    autoSize = null,
                    fontSize = TextUnit.Unspecified,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = TextUnit.Unspecified,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = TextUnit.Unspecified,
                    overflow = TextOverflow.Clip,
                    softWrap = false,
                    maxLines = 0,
                    minLines = 0,
                    onTextLayout = null,
                    style = TextStyle.Default,
                    composer,
                    0x0,
                    0x0,
                    0x3FFFE,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // When skipped, the label from the previous composition stays, and the string
                // resource is not looked up again.
                composer.skipToGroupEnd()
            }
        }

    /**
     * Shows FirstStart with NetworkState(false, false) and no update progress, inside a Column
     * with default top-start placement.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val `lambda$763641440`: (Composer, Int) -> Any? =
        composableLambdaInstance(
            763641440,
            false,
        ) { composer: Composer, changed: Int ->
            if (composer.shouldExecute(changed and 0x3 != 0x2, changed and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        763641440,
                        changed,
                        -1,
                        "org.evvero.ui.discover.ComposableSingletons\$FirstStartKt.lambda\$763641440.<anonymous> (FirstStart.kt:113)",
                    )
                }
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The second argument is null, so FirstStart gets no RepoUpdateProgress. The
                    // flag word ORs in NetworkState.$stable for the state built just above.
                    FirstStart(
                        NetworkState(false, false),
                        null,
                        Modifier,
                        composer,
                        NetworkState.`$stable` or 0x30,
                        0x4,
                    )
                }
                // traceEventEnd runs only under the same isTraceInProgress check as the start
                // call, which keeps the two paired within one run.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }

    /**
     * Uses the same layout as the previous lambda, with NetworkState(true, true) and still no
     * progress value.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val `lambda$-304952517`: (Composer, Int) -> Any? =
        composableLambdaInstance(
            -304952517,
            false,
        ) { composer: Composer, changed: Int ->
            if (composer.shouldExecute(changed and 0x3 != 0x2, changed and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -304952517,
                        changed,
                        -1,
                        "org.evvero.ui.discover.ComposableSingletons\$FirstStartKt.lambda\$-304952517.<anonymous> (FirstStart.kt:119)",
                    )
                }
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    FirstStart(
                        NetworkState(true, true),
                        null,
                        Modifier,
                        composer,
                        NetworkState.`$stable` or 0x30,
                        0x4,
                    )
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }

    /**
     * The only FirstStart lambda in this object that passes both a progress value and a size
     * modifier: NetworkState(true, false), RepoUpdateProgress(1L, false, 0.5f) and
     * Modifier.fillMaxSize().
     */
    @Suppress("ktlint:standard:property-naming")
    internal val `lambda$1545031882`: (Composer, Int) -> Any? =
        composableLambdaInstance(
            1545031882,
            false,
        ) { composer: Composer, changed: Int ->
            if (composer.shouldExecute(changed and 0x3 != 0x2, changed and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1545031882,
                        changed,
                        -1,
                        "org.evvero.ui.discover.ComposableSingletons\$FirstStartKt.lambda\$1545031882.<anonymous> (FirstStart.kt:126)",
                    )
                }
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Both constructed arguments have a stability field. The flag word therefore
                    // ORs NetworkState.$stable with RepoUpdateProgress.$stable shifted left by 3,
                    // along with the fixed 0x180.
                    FirstStart(
                        NetworkState(true, false),
                        RepoUpdateProgress(1L, false, 0.5f),
                        Modifier.fillMaxSize(),
                        composer,
                        NetworkState.`$stable` or 0x180 or (RepoUpdateProgress.`$stable` shl 0x3),
                        0x0,
                    )
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // When skipped, neither Column nor FirstStart is called, and the previous layout
                // stays as it was.
                composer.skipToGroupEnd()
            }
        }
}
