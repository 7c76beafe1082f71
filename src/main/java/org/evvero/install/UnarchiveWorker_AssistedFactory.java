package org.evvero.install;

import androidx.hilt.work.WorkerAssistedFactory;

/**
 * Written by hand in place of Hilt's generated interface: HiltWorkerFactory builds UnarchiveWorker
 * through it, with the context and parameters that WorkManager hands in.
 */
public interface UnarchiveWorker_AssistedFactory extends WorkerAssistedFactory<UnarchiveWorker> {
}
