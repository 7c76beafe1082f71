package org.evvero.updates;

import androidx.hilt.work.WorkerAssistedFactory;

/** Makes an {@link AppUpdateWorker} with the injected managers. */
public interface AppUpdateWorker_AssistedFactory extends WorkerAssistedFactory<AppUpdateWorker> {
}
