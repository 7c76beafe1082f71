/*
 * Provides one shared composable lambda for a three-pane scaffold slot; it ignores its
 * ThreePaneScaffoldScope and shows NoAppSelected. Because it captures nothing, it is created once
 * under its integer key and reused.
 */
package org.evvero.ui.discover

import androidx.compose.material3.adaptive.layout.ThreePaneScaffoldScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import org.evvero.ui.details.NoAppSelected

internal object `ComposableSingletons$DiscoverEntryKt` {

    @Suppress("ktlint:standard:property-naming")
    internal val `lambda$-838004286`: (ThreePaneScaffoldScope, Composer, Int) -> Any? =
        composableLambdaInstance(
            -838004286,
            false,
        ) { _: ThreePaneScaffoldScope, composer: Composer, changed: Int ->
            if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0x1)) {
                // With a scope receiver, the skip test masks changed with 0x11. For changed = 0x10
                // the result is 0x10, so the body may be skipped; for changed = 0x1 the result is
                // 0x1 and the body runs.
                if (isTraceInProgress()) {
                    traceEventStart(
                        -838004286,
                        changed,
                        -1,
                        "org.evvero.ui.discover.ComposableSingletons\$DiscoverEntryKt.lambda\$-838004286.<anonymous> (DiscoverEntry.kt:15)",
                    )
                }
                NoAppSelected(composer, 0x0)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
}
