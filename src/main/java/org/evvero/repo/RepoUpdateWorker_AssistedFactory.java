package org.evvero.repo;

import androidx.hilt.work.WorkerAssistedFactory;

/** The assisted factory through which the checked-in Hilt code makes RepoUpdateWorker. */
public interface RepoUpdateWorker_AssistedFactory extends WorkerAssistedFactory<RepoUpdateWorker> {
}
