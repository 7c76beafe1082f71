package org.evvero.updates;

import androidx.hilt.work.WorkerAssistedFactory;

/**
 * Written by hand in place of Hilt's generated interface: HiltWorkerFactory builds AppUpdateWorker
 * through it, with the context and parameters that WorkManager hands in.
 */
public interface AppUpdateWorker_AssistedFactory extends WorkerAssistedFactory<AppUpdateWorker> {
}
