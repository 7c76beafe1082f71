/*
 * Holds three composable lambdas for the top app bar, each built once with a fixed integer key so
 * the same instance is reused. Each one asks shouldExecute, using the $changed bits, whether its
 * body must run, and otherwise calls skipToGroupEnd. While a trace is in progress, traceEventStart
 * and traceEventEnd wrap the body with that key and a source label. Two bodies draw nothing, and
 * the third draws Wordmark.
 */
package de.dalbevik.myzel.ui.discover

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Singleton composable lambdas used by the top app bar in `TopAppBar.kt`.
 */
@Suppress("ktlint:standard:property-naming")
internal object `ComposableSingletons$TopAppBarKt` {
    /**
     * Takes no scope parameter, so mask 3 covers its bits: $changed = 2 gives 2 and 3 = 2, and the
     * composer may skip, while $changed = 1 gives 1 and forces the body to run.
     */
    internal val `lambda$1743592268` = composableLambdaInstance(1743592268, false) { `$composer`: Composer, `$changed`: Int ->
        if (`$composer`.shouldExecute(`$changed` and 3 != 2, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(1743592268, `$changed`, -1, "de.dalbevik.myzel.ui.discover.ComposableSingletons\$TopAppBarKt.lambda\$1743592268.<anonymous> (TopAppBar.kt:36)")
            }

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping leaves this group's earlier output in place without running the body.
            `$composer`.skipToGroupEnd()
        }
    }

    /**
     * Receives the RowScope of CenterAlignedTopAppBar, so its mask is 0x11: $changed = 16 gives
     * 16, and skipping is allowed, while 17 gives 17 and the body runs.
     */
    internal val `lambda$1152558766` =
        composableLambdaInstance(
            1152558766,
            false,
        ) { `$this$CenterAlignedTopAppBar`: RowScope, `$composer`: Composer, `$changed`: Int ->
            if (`$composer`.shouldExecute(`$changed` and 0x11 != 16, `$changed` and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1152558766,
                        `$changed`,
                        -1,
                        "de.dalbevik.myzel.ui.discover.ComposableSingletons\$TopAppBarKt.lambda\$1152558766.<anonymous> (TopAppBar.kt:37)",
                    )
                }

                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                `$composer`.skipToGroupEnd()
            }
        }

    internal val `lambda$-1642056597` =
        composableLambdaInstance(
            -1642056597,
            false,
        ) { `$composer`: Composer, `$changed`: Int ->
            if (`$composer`.shouldExecute(`$changed` and 3 != 2, `$changed` and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1642056597,
                        `$changed`,
                        -1,
                        "de.dalbevik.myzel.ui.discover.ComposableSingletons\$TopAppBarKt.lambda\$-1642056597.<anonymous> (TopAppBar.kt:44)",
                    )
                }

                // Render the wordmark as title.
                Wordmark(`$composer`, 0)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                `$composer`.skipToGroupEnd()
            }
        }
}
