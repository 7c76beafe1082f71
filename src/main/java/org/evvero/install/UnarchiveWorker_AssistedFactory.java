package org.evvero.install;

import androidx.hilt.work.WorkerAssistedFactory;

/** Makes an {@link UnarchiveWorker} with the injected managers. */
public interface UnarchiveWorker_AssistedFactory extends WorkerAssistedFactory<UnarchiveWorker> {
}
