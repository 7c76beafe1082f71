// Stand-in for the list-detail scene strategy of material3's adaptive-navigation3, which no
// registry serves: only the members this project calls, written from its callers. Entries marked
// as list or detail pane of one scene key share the screen side by side when the pane directive
// allows two panes; a list pane alone gets its detail placeholder beside it. With one pane it
// returns no scene, so the next strategy shows the top entry alone.
package androidx.compose.material3.adaptive.navigation3

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.adaptive.layout.PaneScaffoldDirective
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation3.runtime.NavEntry
import androidx.navigation3.scene.Scene
import androidx.navigation3.scene.SceneStrategy
import androidx.navigation3.scene.SceneStrategyScope

class ListDetailSceneStrategy<T : Any>(private val directive: PaneScaffoldDirective) : SceneStrategy<T> {

    override fun SceneStrategyScope<T>.calculateScene(entries: List<NavEntry<T>>): Scene<T>? {
        if (directive.maxHorizontalPartitions < 2) return null
        val last = entries.lastOrNull() ?: return null
        val pane = last.metadata[PANE] as? Pane ?: return null
        return when (pane) {
            is Pane.List -> ListDetailScene(pane.sceneKey, last, null, pane.placeholder, entries.dropLast(1))
            is Pane.Detail -> {
                val list = entries.getOrNull(entries.size - 2)
                val listPane = list?.metadata?.get(PANE) as? Pane.List
                if (listPane == null || listPane.sceneKey != pane.sceneKey) null
                else ListDetailScene(pane.sceneKey, list, last, listPane.placeholder, entries.dropLast(1))
            }
        }
    }

    private sealed class Pane(val sceneKey: Any) {
        class List(sceneKey: Any, val placeholder: @Composable () -> Unit) : Pane(sceneKey)
        class Detail(sceneKey: Any) : Pane(sceneKey)
    }

    private class ListDetailScene<T : Any>(
        sceneKey: Any,
        private val list: NavEntry<T>,
        private val detail: NavEntry<T>?,
        private val placeholder: @Composable () -> Unit,
        override val previousEntries: List<NavEntry<T>>,
    ) : Scene<T> {
        override val key: Any = sceneKey
        override val entries: List<NavEntry<T>> = listOfNotNull(list, detail)
        override val content: @Composable () -> Unit = {
            Row(Modifier.fillMaxSize()) {
                Box(Modifier.weight(1f)) { list.Content() }
                Box(Modifier.weight(1f)) { if (detail != null) detail.Content() else placeholder() }
            }
        }
    }

    companion object {
        private const val PANE = "ListDetailSceneStrategy.pane"
        private const val DEFAULT_SCENE_KEY = "ListDetailScene"

        fun listPane(
            sceneKey: Any = DEFAULT_SCENE_KEY,
            detailPlaceholder: @Composable () -> Unit = {},
        ): Map<String, Any> = mapOf(PANE to Pane.List(sceneKey, detailPlaceholder))

        fun detailPane(sceneKey: Any = DEFAULT_SCENE_KEY): Map<String, Any> =
            mapOf(PANE to Pane.Detail(sceneKey))
    }
}

@Composable
fun <T : Any> rememberListDetailSceneStrategy(directive: PaneScaffoldDirective): ListDetailSceneStrategy<T> =
    remember(directive) { ListDetailSceneStrategy(directive) }
