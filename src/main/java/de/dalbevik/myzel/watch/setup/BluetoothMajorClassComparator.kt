/*
 * Orders Bluetooth devices by whether their class reports the wearable major class; a device with
 * no Bluetooth class counts as non-wearable.
 */
package de.dalbevik.myzel.watch.setup

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice

/** Sorts Bluetooth devices so that wearables come first. */
class BluetoothMajorClassComparator: Comparator<BluetoothDevice> {
  /**
   * The arguments are swapped, with b's flag compared before a's, so because false sorts before
   * true, wearables come first and two devices of the same kind compare equal.
   */
  override fun compare(a: BluetoothDevice, b: BluetoothDevice): Int =
      compareValues(
          b.bluetoothClass?.takeIf {
            it.majorDeviceClass == BluetoothClass.Device.Major.WEARABLE
          } != null,
          a.bluetoothClass?.takeIf {
            it.majorDeviceClass == BluetoothClass.Device.Major.WEARABLE
          } != null)
}
