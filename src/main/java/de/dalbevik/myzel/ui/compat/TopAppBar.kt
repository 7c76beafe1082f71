package de.dalbevik.myzel.ui.compat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem as MaterialDropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar as MaterialTopAppBar
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import org.evvero.R

/** Drop-in for `androidx.compose.material3.TopAppBar`; under [Scaffold] it lies on the design gradient. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopAppBar(
    title: @Composable () -> Unit,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    scrollBehavior: TopAppBarScrollBehavior? = null,
) = MaterialTopAppBar(title = title, navigationIcon = navigationIcon, actions = actions, scrollBehavior = scrollBehavior)

/** The top bar's back arrow, mirrored for right-to-left layouts. */
@Composable
fun BackButton(onClick: () -> Unit) = IconButton(onClick = onClick) {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
}

/** An action of the top bar: an icon button. */
@Composable
fun TopAppBarButton(imageVector: ImageVector, contentDescription: String?, onClick: () -> Unit) =
    IconButton(onClick = onClick) { Icon(imageVector, contentDescription = contentDescription) }

/** The top bar's overflow button; it opens a menu of [content], which gets the call that closes it. */
@Composable
fun TopAppBarOverflowButton(content: @Composable (onDismissRequest: () -> Unit) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    IconButton(onClick = { expanded = true }) {
        Icon(Icons.Filled.MoreVert, contentDescription = stringResource(R.string.more))
    }
    DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
        content { expanded = false }
    }
}

/** An item of the overflow menu. */
@Composable
fun DropdownMenuItem(
    text: @Composable () -> Unit,
    onClick: () -> Unit,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
) = MaterialDropdownMenuItem(text = text, onClick = onClick, leadingIcon = leadingIcon, trailingIcon = trailingIcon)
