package org.evvero.repo;

import androidx.hilt.work.WorkerAssistedFactory;

/**
 * Written by hand in place of Hilt's generated interface: HiltWorkerFactory builds RepoUpdateWorker
 * through it, with the context and parameters that WorkManager hands in.
 */
public interface RepoUpdateWorker_AssistedFactory extends WorkerAssistedFactory<RepoUpdateWorker> {
}
