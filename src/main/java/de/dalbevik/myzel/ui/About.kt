/*
 * Builds the About screen in Compose. About puts a Scaffold with a scroll-linked top bar inside
 * AboutLogoFrame, which hands a logo state down through AboutContent to Header, where AboutLogo
 * uses it. AboutContent lays out a lazy list of settings groups, each group a single list item,
 * whose rows open fixed web addresses through the composition's UriHandler. Header stacks the
 * logo, name, attribution, version and about text in one centered column. When onBackClick is
 * null, no back button is shown and the logo frame's finish callback does nothing.
 */
package de.dalbevik.myzel.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Article
import androidx.compose.material.icons.outlined.Code
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material.icons.outlined.VolunteerActivism
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import de.dalbevik.design.myzel.ContentRow
import de.dalbevik.design.myzel.ListRow
import de.dalbevik.design.myzel.SettingsGroup
import de.dalbevik.myzel.ui.ComposableSingletonsAboutKt.aboutFooter
import de.dalbevik.myzel.ui.ComposableSingletonsAboutKt.appBarTitle
import de.dalbevik.myzel.ui.ComposableSingletonsAboutKt.licenseInfoRow
import de.dalbevik.myzel.ui.compat.BackButton
import de.dalbevik.myzel.ui.compat.Scaffold
import de.dalbevik.myzel.ui.compat.TopAppBar

import org.evvero.R
import org.evvero.ui.utils.openUriSafe

/**
 * The About screen: a header (logo, name, version, attribution), links, the F-Droid project block,
 * and the license, built on `SettingsGroup` + `ListRow` in a lazy list.
 */
@Composable
fun About(
    version: String = "0.14.1",
    onBackClick: (() -> Unit)?,
) {
    // With enterAlways, the top bar slides away as the list scrolls toward its end and comes back
    // on any scroll toward the start. It reacts only because the Scaffold below passes the list's
    // nested scroll events to this behavior; without that modifier the bar stays fixed.
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(rememberTopAppBarState())
    // The logo's easter egg plays over the whole screen and closes it at its end.
    AboutLogoFrame(onFinished = { onBackClick?.invoke() }) { logo ->
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            TopAppBar(
                title = { appBarTitle() },
                navigationIcon = { if (onBackClick != null) BackButton(onBackClick) },
                scrollBehavior = scrollBehavior,
            )
        },
    ) { innerPadding ->
        AboutContent(version = version, modifier = Modifier.fillMaxWidth(), contentPadding = innerPadding, logo = logo)
    }
    }
}

/**
 * Can be used without the Scaffold. With the default null logo, Header shows a plain static logo,
 * and with the default empty padding the list starts at the very top.
 */
@Composable
fun AboutContent(
    version: String,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
    logo: AboutLogoState? = null,
) {
    // Read once during composition, because the click lambdas below run outside composition and
    // cannot read a CompositionLocal themselves.
    val uriHandler = LocalUriHandler.current
    // The Scaffold's inner padding goes in as contentPadding rather than as a modifier. That way
    // the first item starts below the top bar while the list itself still fills the whole area.
    LazyColumn(modifier = modifier, contentPadding = contentPadding) {
        // Each SettingsGroup is one lazy item, so a group is laid out and recycled as a whole,
        // never split across items.
        item { Header(version = version, logo = logo) }
        item {
            // Website and source code.
            SettingsGroup(stringResource(R.string.links)) {
                // The group hands each row a shape, which is passed on unchanged as position so
                // the row matches its place in the group.
                row { shape ->
                    ListRow(
                        position = shape,
                        title = stringResource(R.string.menu_website),
                        summary = "https://developer.example".removePrefix("https://"),
                        icon = Icons.Outlined.Language,
                        onClick = { openUriSafe(uriHandler, "https://developer.example") },
                    )
                }
                row { shape ->
                    ListRow(
                        position = shape,
                        title = stringResource(R.string.about_source),
                        summary = "https://git.developer.example/developer/myzel".removePrefix("https://"),
                        icon = Icons.Outlined.Code,
                        onClick = { openUriSafe(uriHandler, "https://git.developer.example/developer/myzel") },
                    )
                }
            }
        }
        // Same pattern as the links group: titles and summaries come from string resources or
        // literals, and clicks open fixed addresses.
        item {
            // The F-Droid project: website, forum, donations.
            SettingsGroup(stringResource(R.string.myzel_foundation)) {
                // The title is a literal, not a resource, so it stays the same in every locale.
                row { shape ->
                    ListRow(
                        position = shape,
                        title = "F-Droid",
                        summary = stringResource(R.string.myzel_fdroid_summary),
                        icon = Icons.Outlined.Storefront,
                        onClick = { openUriSafe(uriHandler, "https://f-droid.org") },
                    )
                }
                // Here the summary is derived from the same address that the click opens, so the
                // two can only differ by the removed scheme.
                row { shape ->
                    ListRow(
                        position = shape,
                        title = stringResource(R.string.about_forum),
                        summary = "https://forum.f-droid.org".removePrefix("https://"),
                        icon = Icons.Outlined.Forum,
                        onClick = { openUriSafe(uriHandler, "https://forum.f-droid.org") },
                    )
                }
                // Unlike the forum row, this summary is a translated resource, not the address.
                row { shape ->
                    ListRow(
                        position = shape,
                        title = stringResource(R.string.donate_title),
                        summary = stringResource(R.string.myzel_fdroid_donate_summary),
                        icon = Icons.Outlined.VolunteerActivism,
                        onClick = { openUriSafe(uriHandler, "https://f-droid.org/donate/") },
                    )
                }
            }
        }
        item {
            // The license group has two rows. The first row's content comes from licenseInfoRow,
            // which receives the row shape.
            SettingsGroup(stringResource(R.string.about_license)) {
                // licenseInfoRow gets the shape just as ListRow gets it as position.
                row { shape -> licenseInfoRow(shape) }
                row { shape ->
                    ListRow(
                        position = shape,
                        title = stringResource(R.string.myzel_show_license_text),
                        summary = "GPL-3.0-or-later",
                        icon = Icons.AutoMirrored.Outlined.Article,
                        onClick = { openUriSafe(uriHandler, "https://www.gnu.org/licenses/gpl-3.0.html") },
                    )
                }
            }
        }
        // aboutFooter is the last item and takes no parameters, so it shows the same content
        // whatever version is passed in.
        item { aboutFooter() }
    }
}

/**
 * The header: the logo, the app name, the attribution, the version line, the based-on line,
 * and the about text, in one centered column.
 */
@Composable
fun Header(version: String, logo: AboutLogoState? = null) {
    // A null name gives a group without a title, so the header sits in the same card styling as
    // the groups below it.
    SettingsGroup(name = null) {
        // ContentRow is used here instead of ListRow because the header is free-form content, not
        // a title and summary pair.
        row { shape ->
            ContentRow(shape, null) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The modifier order crops the image. size(96.dp) sets the slot to 96dp,
                    // requiredSize(192.dp) then measures the image at 192dp centered in that slot,
                    // and clipToBounds cuts the drawing to 96dp. That drops 48dp on every side and
                    // leaves the middle half visible.
                    val image: @Composable BoxScope.() -> Unit = {
                        Image(
                            painter = painterResource(R.drawable.ic_launcher_foreground),
                            contentDescription = null,
                            modifier = Modifier.clipToBounds().size(96.dp).requiredSize(192.dp),
                        )
                    }
                    // With a logo state the logo counts taps for the easter egg.
                    if (logo != null) AboutLogo(logo, 96.dp, content = image)
                    else Box(modifier = Modifier.size(96.dp), contentAlignment = Alignment.Center, content = image)
                    // The heading semantics let screen readers jump to the app name as the heading
                    // of the screen.
                    Text(
                        text = stringResource(R.string.app_name),
                        style = MaterialTheme.typography.headlineMedium,
                        modifier = Modifier.semantics { heading() },
                    )
                    // Attribution line.
                    Text(
                        text = stringResource(R.string.myzel_by),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // A 12dp gap separates the name and attribution block from the version block.
                    Spacer(modifier = Modifier.height(12.dp))
                    // The label and the version are joined with one space. The default version
                    // from About is used unless a caller passes its own.
                    Text(
                        text = "${stringResource(R.string.about_version)} $version",
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // The codebase version this is built on.
                    Text(
                        text = stringResource(R.string.myzel_based_on, "2.0.1"),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // A second 12dp gap sets the about text apart from the version lines above it.
                    Spacer(modifier = Modifier.height(12.dp))
                    // Center alignment keeps wrapped lines of this longer text centered, matching
                    // the single-line texts above.
                    Text(
                        text = stringResource(R.string.about_text),
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}
