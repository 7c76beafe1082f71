package de.dalbevik.myzel.ui.compat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FabPosition
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold as MaterialScaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

import de.dalbevik.design.theme.DesignColors
import de.dalbevik.design.theme.LocalDesignColors
import de.dalbevik.myzel.ui.nav.LocalBottomPillInset

/** Content padding of the nearest [Scaffold], including the bottom pill inset. */
val LocalScaffoldPadding = compositionLocalOf { PaddingValues() }

/**
 * Drop-in for `androidx.compose.material3.Scaffold`. When the container colour is the theme
 * `background`, the container is made transparent and the top bar is drawn through [OnGradient].
 *
 * Snackbar host, floating action button and content are offset by the bottom pill inset
 * ([LocalBottomPillInset]); the content padding is also provided through [LocalScaffoldPadding].
 */
@Composable
fun Scaffold(
    modifier: Modifier = Modifier,
    topBar: @Composable () -> Unit = {},
    bottomBar: @Composable () -> Unit = {},
    snackbarHost: @Composable () -> Unit = {},
    floatingActionButton: @Composable () -> Unit = {},
    floatingActionButtonPosition: FabPosition = FabPosition.End,
    containerColor: Color = MaterialTheme.colorScheme.background,
    contentColor: Color = contentColorFor(containerColor),
    contentWindowInsets: WindowInsets = ScaffoldDefaults.contentWindowInsets,
    content: @Composable (PaddingValues) -> Unit,
) {
    val bottomPillInset = LocalBottomPillInset.current
    // Exact colour equality: a background colour with altered alpha or tint counts as custom and
    // keeps the opaque container and plain top bar.
    val containerIsBackground = containerColor == MaterialTheme.colorScheme.background
    MaterialScaffold(
        modifier = modifier,
        topBar = {
            if (containerIsBackground) OnGradient(topBar) else topBar()
        },
        bottomBar = bottomBar,
        snackbarHost = {
            Box(Modifier.padding(bottom = bottomPillInset)) {
                snackbarHost()
            }
        },
        floatingActionButton = {
            Box(Modifier.padding(bottom = bottomPillInset)) {
                floatingActionButton()
            }
        },
        floatingActionButtonPosition = floatingActionButtonPosition,
        containerColor = if (containerIsBackground) Color.Transparent else containerColor,
        contentColor = contentColor,
        contentWindowInsets = contentWindowInsets,
    ) { innerPadding ->
        val contentPadding = innerPadding.plusBottom(bottomPillInset)
        // Children read the same padding the lambda receives, so nested layouts that cannot take a
        // parameter still clear the pill.
        CompositionLocalProvider(LocalScaffoldPadding provides contentPadding) {
            content(contentPadding)
        }
    }
}

/** Draws the design background gradient (sized to the window height) behind [content] and
 *  clears the theme's `surface` colour inside it. */
@Composable
fun OnGradient(content: @Composable () -> Unit) {
    val tokens = LocalDesignColors.current
    // The gradient is sized to the whole window rather than the top bar, so the bar's slice lines
    // up with the same gradient drawn elsewhere on screen.
    val height = LocalWindowInfo.current.containerSize.height.toFloat()
    // Keyed on tokens and window height so the draw lambda is rebuilt only when the gradient would
    // change, not on every recomposition.
    val gradient: DrawScope.() -> Unit = remember(tokens, height) { { drawRect(tokens.backgroundBrush(height)) } }
    Box(modifier = Modifier.drawBehind(gradient)) {
        MaterialTheme(
            colorScheme = MaterialTheme.colorScheme.copy(
                // Transparent surfaces let the gradient behind show through.
                surface = Color.Transparent,
            ),
            content = content,
        )
    }
}

fun PaddingValues.plusBottom(extra: Dp): PaddingValues {
    val base = this
    // The returned object reads the base padding on every call instead of copying its values, so
    // it always reflects what the base reports at that moment.
    return object : PaddingValues {
        override fun calculateLeftPadding(direction: LayoutDirection): Dp =
            base.calculateLeftPadding(direction)
        override fun calculateTopPadding(): Dp = base.calculateTopPadding()
        override fun calculateRightPadding(direction: LayoutDirection): Dp =
            base.calculateRightPadding(direction)
        /**
         * Only the bottom edge grows; e.g. a 24.dp Scaffold inset plus a 56.dp pill inset reports
         * 80.dp, while left, top and right pass through unchanged.
         */
        override fun calculateBottomPadding(): Dp = base.calculateBottomPadding() + extra
    }
}
