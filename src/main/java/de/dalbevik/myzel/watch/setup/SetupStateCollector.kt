/*
 * Turns each emitted pair of paired ADB devices and hidden watches into the setup's visible device
 * list. It merges remembered endpoints, drops hidden serials, sorts by name and writes the list,
 * the selection and the hidden count into the shared state.
 */
package de.dalbevik.myzel.watch.setup

import de.dalbevik.myzel.watch.HiddenDevice

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

private class SetupStateCollector(
    private val setup: WatchSetup
):
    FlowCollector<Pair<Map<String, AdbDevice>, List<HiddenDevice>>> {
  override suspend fun emit(value: Pair<Map<String, AdbDevice>, List<HiddenDevice>>) {
    val (paired, hiddenWatches) = value
    val remembered = setup.store.rememberedAdb
    // A remembered endpoint applies only where the paired entry has no connect value. A host
    // missing from paired becomes a new device marked connected.
    val knownCandidates = remembered.filterKeys { hostKey ->
      paired[hostKey]?.connect == null
    }
        .mapValues { (hostKey, endpoint) ->
          paired[hostKey]?.copy(connect = endpoint, connected = true)
              ?: AdbDevice(hostKey, connect = endpoint, connected = true)
        }
    val seen = hiddenWatches.mapTo(HashSet()) { device -> device.serial }
    val devices = (paired + knownCandidates).values
        .filterNot { device -> device.serial in seen }
        .sortedWith(AdbDeviceNameComparator())
    // The hidden count is the merged size minus the shown size, so 5 merged and 3 shown gives 2.
    setup._state.update { state ->
      val hiddenCount = (paired + knownCandidates).size - devices.size

      // Keeps the old selection while its name is still listed; otherwise it takes the first
      // device with a pairing value, or null.
      val nextSelectedName = state.selected?.takeIf { selectedName ->
        devices.any { it.name == selectedName }
      } ?: devices.firstOrNull { it.pairing != null }?.name

      state.copy(devices = devices, selected = nextSelectedName, hiddenCount = hiddenCount)
    }
  }
}
