/*
 * Hilt entry point through which code outside injection, such as composables, gets these watch
 * singletons.
 */
package de.dalbevik.myzel.watch

@dagger.hilt.EntryPoint
@dagger.hilt.InstallIn(dagger.hilt.components.SingletonComponent::class)
interface WatchAppListEntryPoint {
  fun watchAppList(): WatchAppList
  fun watchInstaller(): WatchInstaller
  fun watchStore(): WatchStore
}
