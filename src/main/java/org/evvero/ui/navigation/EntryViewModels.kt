package org.evvero.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.SAVED_STATE_REGISTRY_OWNER_KEY
import androidx.lifecycle.VIEW_MODEL_STORE_OWNER_KEY
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.enableSavedStateHandles
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.NavEntryDecorator
import androidx.navigation3.runtime.NavKey
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.compose.LocalSavedStateRegistryOwner

/**
 * Gives each entry of the back stack view models of its own, so two details entries never share
 * one; they are cleared when the entry leaves the back stack. Factories come from the activity; the
 * entry names itself as the store owner and as the owner of the saved state registry that the saveable
 * state decorator gives it, so its view models' saved state handles are its own and saved with it.
 */
@Composable
fun rememberViewModelStoreNavEntryDecorator(): NavEntryDecorator<NavKey> {
    val parent = checkNotNull(LocalViewModelStoreOwner.current)
    val stores: EntryViewModelStores = viewModel { EntryViewModelStores() }
    return remember(parent, stores) {
        NavEntryDecorator(onPop = { key -> stores.clear(key) }) { entry ->
            val savedState = LocalSavedStateRegistryOwner.current
            val owner = remember(entry.contentKey) { EntryOwner(stores[entry.contentKey], parent, savedState) }
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) { entry.Content() }
        }
    }
}

/** The entries' stores, kept across configuration changes with the activity's view models. */
class EntryViewModelStores : ViewModel() {
    private val stores = mutableMapOf<Any, ViewModelStore>()

    operator fun get(key: Any): ViewModelStore = stores.getOrPut(key) { ViewModelStore() }

    fun clear(key: Any) {
        stores.remove(key)?.clear()
    }

    override fun onCleared() {
        stores.values.forEach { it.clear() }
    }
}

private class EntryOwner(
    override val viewModelStore: ViewModelStore,
    parent: ViewModelStoreOwner,
    savedState: SavedStateRegistryOwner,
) : ViewModelStoreOwner, HasDefaultViewModelProviderFactory, SavedStateRegistryOwner by savedState {
    private val factories = parent as HasDefaultViewModelProviderFactory

    init {
        enableSavedStateHandles()
    }

    override val defaultViewModelProviderFactory get() = factories.defaultViewModelProviderFactory
    override val defaultViewModelCreationExtras get() =
        MutableCreationExtras(factories.defaultViewModelCreationExtras).apply {
            set(VIEW_MODEL_STORE_OWNER_KEY, this@EntryOwner)
            set(SAVED_STATE_REGISTRY_OWNER_KEY, this@EntryOwner)
        }
}
