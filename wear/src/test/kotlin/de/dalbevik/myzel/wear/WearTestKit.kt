package de.dalbevik.myzel.wear

import de.dalbevik.myzel.link.LinkKey
import de.dalbevik.myzel.link.android.LinkKeyStore
import javax.crypto.spec.SecretKeySpec
import unnamed.MyzelWearLink
import unnamed.TransferState

/** The watch as a fresh process would find it: no state, no stored keys. */
fun resetWatch() {
    MyzelWearLink.linkJob?.cancel()
    MyzelWearLink.linkJob = null
    MyzelWearLink.stateFlow.value = TransferState()
    LinkKeyStore.keyIds().forEach(LinkKeyStore::delete)
}

/** Stores a new pairing key on the watch, as KeyProvider does, and returns the phone's copy of it. */
fun pairWatch(): LinkKey {
    val (id, secret) = LinkKey.generate()
    LinkKeyStore.import(id, secret)
    MyzelWearLink.refreshLinkKeys()
    return LinkKey(id, SecretKeySpec(secret, "HmacSHA256"))
}

/** Polls [condition] for up to 20 seconds. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(10)
    }
}
