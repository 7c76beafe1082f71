/*
 * Builds SearchHistoryManager objects from a Context: create wraps a Context provider, get asks it
 * for a Context and passes that to newInstance, which calls the constructor; newInstance can be
 * called directly when a Context is already available.
 */
package org.evvero.search;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SearchHistoryManager_Factory implements Factory<SearchHistoryManager> {
  private final Provider<Context> contextProvider;

  private SearchHistoryManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SearchHistoryManager get() {
    return newInstance(contextProvider.get());
  }

  public static SearchHistoryManager_Factory create(Provider<Context> contextProvider) {
    return new SearchHistoryManager_Factory(contextProvider);
  }

  public static SearchHistoryManager newInstance(Context context) {
    return new SearchHistoryManager(context);
  }
}
