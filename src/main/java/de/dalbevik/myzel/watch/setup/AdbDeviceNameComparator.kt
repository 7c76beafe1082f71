package de.dalbevik.myzel.watch.setup

/** Orders devices by name. */
class AdbDeviceNameComparator: Comparator<AdbDevice> {
  /**
   * Name order only; equal names compare as zero, so ties keep no defined order.
   */
  override fun compare(a: AdbDevice, b: AdbDevice) = compareValues(a.name, b.name)
}
