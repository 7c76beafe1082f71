/*
 * Opens an RFCOMM socket to a device by the service record UUID, which needs the BLUETOOTH_CONNECT
 * permission. The socket's streams are wrapped into a LinkConnection whose close callback closes
 * the socket.
 */
package de.dalbevik.myzel.link.android

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.pm.PackageManager

import de.dalbevik.myzel.link.LinkConnection

import java.util.UUID

val MYZEL_LINK_UUID: UUID = UUID.fromString("a95286dd-f392-4355-8332-3bff728a9244")

val linkPermissions: Array<String> = arrayOf(Manifest.permission.BLUETOOTH_CONNECT)

fun Context.hasLinkPermissions(): Boolean =
    linkPermissions.all { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

/**
 * Null when there is no BluetoothManager or no adapter.
 */
fun Context.bluetoothAdapter(): BluetoothAdapter? =
    getSystemService(BluetoothManager::class.java)?.adapter

fun BluetoothDevice.connectLink(): BluetoothSocket =
    createRfcommSocketToServiceRecord(MYZEL_LINK_UUID).also {
        // A failed connect closes the socket before rethrowing, so it is not left open.
        try {
            it.connect()
        } catch (e: Exception) {
            it.close()
            throw e
        }
    }

fun BluetoothSocket.toLinkConnection(): LinkConnection =
    LinkConnection(inputStream, outputStream) { close() }
