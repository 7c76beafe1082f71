/*
 * Keeps four shared composable lambdas for the discover screen: one draws the app name as a single
 * clipped line, and three render Discover with a fixed model and do-nothing callbacks. Each lambda
 * is built once by composableLambdaInstance under its own integer key and reused wherever it is
 * passed. The three Discover lambdas follow the same steps in the same order: check whether to
 * skip, open a trace section, fetch or create three remembered no-op callbacks, call Discover,
 * then close the trace section. They differ only in the model they pass: a first-start model with
 * sample network and progress values, LoadingDiscoverModel, or NoEnabledReposDiscoverModel.
 */
package org.evvero.ui.discover

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.navigation3.runtime.NavKey

import org.evvero.R
import org.evvero.download.NetworkState
import org.evvero.repo.RepoUpdateProgress
import org.evvero.ui.lists.AppListType

internal object `ComposableSingletons$DiscoverKt` {

    /**
     * The title text shows app_name on one line with softWrap off and Clip overflow, so a long
     * name is cut off at the edge instead of wrapping.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val `lambda$-1293399257`: (Composer, Int) -> Any? =
        composableLambdaInstance(
            -1293399257,
            false,
        ) { composer: Composer, changed: Int ->
            if (composer.shouldExecute(changed and 0x3 != 0x2, changed and 0x1)) {
                // traceEventStart and traceEventEnd run only while a trace is recording. They come
                // in pairs around the body, which keeps the named section balanced.
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1293399257,
                        changed,
                        -1,
                        "org.evvero.ui.discover.ComposableSingletons\$DiscoverKt.lambda\$-1293399257.<anonymous> (Discover.kt:51)",
                    )
                }
                Text(
                    text = stringResource(R.string.app_name),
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
                    maxLines = 0x1,
                    minLines = 0x1,
                    onTextLayout = null,
                    style = TextStyle.Default,
                    composer,
                    0x0,
                    0x6000,
                    0x3BFFE,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // When the body is skipped, the earlier title text stays in place and the string
                // resource is not read again.
                composer.skipToGroupEnd()
            }
        }

    /**
     * Renders Discover in the first-start state, built from NetworkState(true, false) and
     * RepoUpdateProgress(1L, true, 0.25f).
     */
    @Suppress("ktlint:standard:property-naming", "UNCHECKED_CAST")
    internal val `lambda$1925070273`: (Composer, Int) -> Any? =
        composableLambdaInstance(
            1925070273,
            false,
        ) { composer: Composer, changed: Int ->
            if (composer.shouldExecute(changed and 0x3 != 0x2, changed and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1925070273,
                        changed,
                        -1,
                        "org.evvero.ui.discover.ComposableSingletons\$DiscoverKt.lambda\$1925070273.<anonymous> (Discover.kt:118)",
                    )
                }
                // The three callbacks sit in three remembered slots, read in this fixed order. On
                // the first composition each slot holds Composer.Empty and gets a no-op lambda;
                // later compositions read the same instances back. Changing the order of these
                // reads would hand a stored lambda of one type to a different cast below.
                var onAppListClicked = composer.rememberedValue()
                if (onAppListClicked == Composer.Empty) {
                    onAppListClicked = { _: AppListType -> }
                    composer.updateRememberedValue(onAppListClicked)
                }
                var onAppClicked = composer.rememberedValue()
                if (onAppClicked == Composer.Empty) {
                    onAppClicked = { _: AppDiscoverItem -> }
                    composer.updateRememberedValue(onAppClicked)
                }
                var onEvent = composer.rememberedValue()
                if (onEvent == Composer.Empty) {
                    onEvent = { _: NavKey -> }
                    composer.updateRememberedValue(onEvent)
                }
                // The model is built again on every run of this body, while the callbacks come
                // from the remembered slots, so Discover gets the same callback instances each
                // time. The first flag word ORs in FirstStartDiscoverModel.$stable, which brings
                // the model class's stability into the call. The other two lambdas pass a plain
                // constant instead.
                Discover(
                    discoverModel = FirstStartDiscoverModel(
                        NetworkState(true, false),
                        RepoUpdateProgress(1L, true, 0.25f),
                    ),
                    onAppListClicked = onAppListClicked as (AppListType) -> Unit,
                    onAppClicked = onAppClicked as (AppDiscoverItem) -> Unit,
                    onEvent = onEvent as (NavKey) -> Unit,
                    modifier = Modifier,
                    composer,
                    FirstStartDiscoverModel.`$stable` or 0xDB0,
                    0x10,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }

    /**
     * Follows the same steps as the first-start lambda, but passes LoadingDiscoverModel as an
     * existing value instead of constructing a model here.
     */
    @Suppress("ktlint:standard:property-naming", "UNCHECKED_CAST")
    internal val `lambda$1779702855`: (Composer, Int) -> Any? =
        composableLambdaInstance(
            1779702855,
            false,
        ) { composer: Composer, changed: Int ->
            if (composer.shouldExecute(changed and 0x3 != 0x2, changed and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1779702855,
                        changed,
                        -1,
                        "org.evvero.ui.discover.ComposableSingletons\$DiscoverKt.lambda\$1779702855.<anonymous> (Discover.kt:135)",
                    )
                }
                // These slots are separate from those of the other Discover lambdas. Each lambda
                // has its own group, so the callbacks remembered here are stored apart from the
                // ones above.
                var onAppListClicked = composer.rememberedValue()
                if (onAppListClicked == Composer.Empty) {
                    onAppListClicked = { _: AppListType -> }
                    composer.updateRememberedValue(onAppListClicked)
                }
                var onAppClicked = composer.rememberedValue()
                if (onAppClicked == Composer.Empty) {
                    onAppClicked = { _: AppDiscoverItem -> }
                    composer.updateRememberedValue(onAppClicked)
                }
                var onEvent = composer.rememberedValue()
                if (onEvent == Composer.Empty) {
                    onEvent = { _: NavKey -> }
                    composer.updateRememberedValue(onEvent)
                }
                Discover(
                    discoverModel = LoadingDiscoverModel,
                    onAppListClicked = onAppListClicked as (AppListType) -> Unit,
                    onAppClicked = onAppClicked as (AppDiscoverItem) -> Unit,
                    onEvent = onEvent as (NavKey) -> Unit,
                    modifier = Modifier,
                    composer,
                    0xDB6,
                    0x10,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }

    /**
     * Follows the same steps again, with NoEnabledReposDiscoverModel as the model.
     */
    @Suppress("ktlint:standard:property-naming", "UNCHECKED_CAST")
    internal val `lambda$615861563`: (Composer, Int) -> Any? =
        composableLambdaInstance(
            615861563,
            false,
        ) { composer: Composer, changed: Int ->
            if (composer.shouldExecute(changed and 0x3 != 0x2, changed and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        615861563,
                        changed,
                        -1,
                        "org.evvero.ui.discover.ComposableSingletons\$DiscoverKt.lambda\$615861563.<anonymous> (Discover.kt:143)",
                    )
                }
                var onAppListClicked = composer.rememberedValue()
                if (onAppListClicked == Composer.Empty) {
                    onAppListClicked = { _: AppListType -> }
                    composer.updateRememberedValue(onAppListClicked)
                }
                var onAppClicked = composer.rememberedValue()
                if (onAppClicked == Composer.Empty) {
                    onAppClicked = { _: AppDiscoverItem -> }
                    composer.updateRememberedValue(onAppClicked)
                }
                var onEvent = composer.rememberedValue()
                if (onEvent == Composer.Empty) {
                    onEvent = { _: NavKey -> }
                    composer.updateRememberedValue(onEvent)
                }
                // Because the model is passed as an existing value, the first flag word is the
                // fixed 0xDB6, the same as in the loading lambda, and is not built from a
                // stability field.
                Discover(
                    discoverModel = NoEnabledReposDiscoverModel,
                    onAppListClicked = onAppListClicked as (AppListType) -> Unit,
                    onAppClicked = onAppClicked as (AppDiscoverItem) -> Unit,
                    onEvent = onEvent as (NavKey) -> Unit,
                    modifier = Modifier,
                    composer,
                    0xDB6,
                    0x10,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // This branch runs when skipping is allowed. Discover is not called, and its last
                // output stays on screen.
                composer.skipToGroupEnd()
            }
        }
}
