/*
 * Holds one shared composable lambda that draws a forward arrow icon and hides it from
 * accessibility services. composableLambdaInstance builds the lambda once under its integer key,
 * so every caller reuses the same instance instead of making a new lambda on each composition. On
 * each run the lambda first checks whether it may skip. If it runs, it opens a trace section while
 * tracing is active, takes the semantics block from the composer's remembered slot, draws the icon
 * and closes the trace section.
 */
package org.evvero.ui.discover

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.semantics

internal object `ComposableSingletons$AppCarouselKt` {

    @Suppress("ktlint:standard:property-naming", "UNCHECKED_CAST")
    internal val `lambda$-91492848`: (Composer, Int) -> Any? =
        composableLambdaInstance(
            -91492848,
            false,
        ) { composer: Composer, changed: Int ->
            if (composer.shouldExecute(changed and 0x3 != 0x2, changed and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -91492848,
                        changed,
                        -1,
                        "org.evvero.ui.discover.ComposableSingletons\$AppCarouselKt.lambda\$-91492848.<anonymous> (AppCarousel.kt:65)",
                    )
                }
                // the arrow is decorative, so it is hidden from accessibility services
                var hideFromA11y = composer.rememberedValue()
                // On the first composition this slot holds Composer.Empty, so the lambda is
                // created and stored. Later runs read the same instance back, so
                // Modifier.semantics gets an unchanged block each time.
                if (hideFromA11y == Composer.Empty) {
                    hideFromA11y = { receiver: SemanticsPropertyReceiver -> receiver.hideFromAccessibility() }
                    composer.updateRememberedValue(hideFromA11y)
                }
                Icon(
                    Icons.AutoMirrored.Filled.ArrowForward,
                    null,
                    Modifier.semantics(properties = hideFromA11y as SemanticsPropertyReceiver.() -> Unit),
                    Color.Unspecified,
                    composer,
                    0x30,
                    0x8,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // This branch runs when shouldExecute allows skipping. It jumps past this group,
                // so the icon from the last composition stays as it was.
                composer.skipToGroupEnd()
            }
        }
}
