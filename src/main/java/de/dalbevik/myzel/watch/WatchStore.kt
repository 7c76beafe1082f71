package de.dalbevik.myzel.watch

import android.content.Context
import de.dalbevik.myzel.link.android.LinkKeyStore
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json
import mu.KLogger
import mu.KotlinLogging

/** Persists the paired watch, its cached package list, remembered ADB endpoints and hidden devices
 *  as JSON. The Keystore keys themselves live in [LinkKeyStore]; this is only the non-secret
 *  bookkeeping.
 *
 *  [write] is the single mutation point: an update is a compare-and-set on the in-memory state,
 *  the public flows are re-derived from the result, and the file is then rewritten. */
class WatchStore(context: Context) {

    private val log = KotlinLogging.logger {}
    private val file = File(context.noBackupFilesDir, "myzel/watch.json")
    private val json = Json { ignoreUnknownKeys = true }

    /** Directory holding the ADB keys. */
    val adbKeyDir: File = File(context.noBackupFilesDir, "myzel/adb")

    private val stored = MutableStateFlow(read())

    private val _watch = MutableStateFlow(stored.value.watch)
    val watch = _watch.asStateFlow()
    private val _apps = MutableStateFlow(stored.value.apps)
    val apps = _apps.asStateFlow()
    private val _appsCheckedAt = MutableStateFlow(stored.value.appsCheckedAt)
    val appsCheckedAt = _appsCheckedAt.asStateFlow()

    /** ADB endpoints remembered per serial. */
    val rememberedAdb: Map<String, Endpoint> get() = stored.value.adb

    private val _askAfterInstall = MutableStateFlow(stored.value.askAfterInstall)
    val askAfterInstall = _askAfterInstall.asStateFlow()

    private val _hiddenDevices = MutableStateFlow(stored.value.hidden)

    /** Devices the user has hidden, identified by serial. */
    val hiddenDevices = _hiddenDevices.asStateFlow()

    fun setAskAfterInstall(value: Boolean) = write { it.copy(askAfterInstall = value) }

    fun hideDevice(device: HiddenDevice) = write { s ->
        s.copy(hidden = s.hidden.filter { it.serial != device.serial } + device)
    }
    fun showDevice(serial: String) = write { s ->
        s.copy(hidden = s.hidden.filter { it.serial != serial })
    }
    fun showAllDevices() = write { it.copy(hidden = emptyList()) }

    fun save(watch: PairedWatch) {
        // The old key is deleted only when the key id changes; re-saving with the same key id
        // keeps it.
        stored.value.watch?.let { old -> if (old.keyId != watch.keyId) LinkKeyStore.delete(old.keyId) }
        // Same watch re-paired → its app list is still right. A different one → show nothing until
        // this one has been asked what it has.
        val sameWatch = stored.value.watch?.bluetoothAddress == watch.bluetoothAddress
        write {
            if (sameWatch) it.copy(watch = watch)
            else it.copy(watch = watch, apps = emptyMap(), appsCheckedAt = 0L)
        }
    }

    /** Updates the paired watch's SDK and app version. No-op when nothing changed. */
    fun updateWatch(sdkInt: Int, wearVersionCode: Long) {
        val current = stored.value.watch ?: return
        if (current.sdk == sdkInt && current.wearVersionCode == wearVersionCode) return
        // Builds on the watch stored at write time, so a save or forget racing in between is kept;
        // another watch saved meanwhile keeps its own versions.
        write { s ->
            if (s.watch?.bluetoothAddress != current.bluetoothAddress) s
            else s.copy(watch = s.watch?.copy(sdk = sdkInt, wearVersionCode = wearVersionCode))
        }
    }

    fun forget() {
        stored.value.watch?.let { LinkKeyStore.delete(it.keyId) }
        write { it.copy(watch = null, apps = emptyMap(), appsCheckedAt = 0L) }
    }

    /** Merges [packages] into the cached list by package name. An empty list is ignored unless
     *  [complete], which also stamps [appsCheckedAt] with the current time. */
    fun saveApps(packages: List<WatchPackage>, complete: Boolean = false) {
        // A complete empty list still stamps the time, recording that the watch was asked and
        // reported nothing.
        if (packages.isEmpty() && !complete) return
        write { s ->
            val merged = packages.associateBy { it.packageName }
            s.copy(
                apps = s.apps + merged,
                appsCheckedAt = if (complete) System.currentTimeMillis() else s.appsCheckedAt,
            )
        }
    }

    fun rememberAdb(serial: String, endpoint: Endpoint) =
        write { it.copy(adb = it.adb + (serial to endpoint)) }

    fun forgetAdb(serial: String) {
        if (serial in stored.value.adb) write { it.copy(adb = it.adb - serial) }
    }

    /**
     * The change lambda may run more than once under contention, so it must be pure: side effects
     * like key deletion happen before calling write.
     */
    private fun write(change: (StoredWatch) -> StoredWatch) {
        var next: StoredWatch
        do {
            val current = stored.value
            next = change(current)
        } while (!stored.compareAndSet(current, next))
        // Flows are re-read from stored rather than next, so a concurrent write that lands in
        // between is published, not overwritten with older values.
        _watch.value = stored.value.watch
        _apps.value = stored.value.apps
        _appsCheckedAt.value = stored.value.appsCheckedAt
        _askAfterInstall.value = stored.value.askAfterInstall
        _hiddenDevices.value = stored.value.hidden
        try {
            file.parentFile?.mkdirs()
            // Writing to a temp file and renaming means a crash mid-write leaves the previous JSON
            // intact instead of a truncated file.
            val temp = File("${file.path}.tmp")
            synchronized(file) {
                temp.writeText(json.encodeToString(StoredWatch.serializer(), stored.value))
                temp.renameTo(file)
            }
        } catch (e: Exception) {
            log.warn(e) { "Could not write $file" }
        }
    }

    /**
     * A missing, unreadable or undecodable file falls back to defaults, so a corrupt store acts as
     * a fresh install.
     */
    private fun read(): StoredWatch = try {
        if (!file.exists()) StoredWatch()
        else json.decodeFromString(StoredWatch.serializer(), file.readText())
    } catch (e: Exception) {
        log.warn(e) { "Could not read $file" }
        StoredWatch()
    }
}
