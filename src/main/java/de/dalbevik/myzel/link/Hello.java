/*
 * Message holding a protocol number, device, nonce, key id, proof, sdk, app version code and app
 * hash, sent as frame type 1. The second constructor lets readMessage build objects from shorter
 * frames of older protocol numbers. Each bit set in defaults replaces one field with an empty
 * string or zero before the main constructor runs.
 */
package de.dalbevik.myzel.link;

import unnamed.Equality;
import unnamed.Shared;

public final class Hello implements Message {
    public final int protocol;
    public final String device;
    public final String nonce;
    public final String keyId;
    public final String proof;
    public final int sdk;
    public final long appVersionCode;
    public final String appSha256;

    public Hello(
            int protocol,
            String device,
            String nonce,
            String keyId,
            String proof,
            int sdk,
            long appVersionCode,
            String appSha256) {
        this.protocol = protocol;
        this.device = device;
        this.nonce = nonce;
        this.keyId = keyId;
        this.proof = proof;
        this.sdk = sdk;
        this.appVersionCode = appVersionCode;
        this.appSha256 = appSha256;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Hello)) return false;
        Hello other = (Hello) obj;
        return protocol == other.protocol
                && Equality.areEqual(device, other.device)
                && Equality.areEqual(nonce, other.nonce)
                && Equality.areEqual(keyId, other.keyId)
                && Equality.areEqual(proof, other.proof)
                && sdk == other.sdk
                && appVersionCode == other.appVersionCode
                && Equality.areEqual(appSha256, other.appSha256);
    }

    @Override
    public int hashCode() {
        // Fields are folded with factor 31 in declaration order. The string fields are
        // dereferenced here, so they must be non-null; the defaults constructor ensures this for
        // keyId, proof and appSha256 when their bits are set.
        int result = Integer.hashCode(protocol) * 31;
        result = (device.hashCode() + result) * 31;
        result = (nonce.hashCode() + result) * 31;
        result = (keyId.hashCode() + result) * 31;
        result = (proof.hashCode() + result) * 31;
        result = Shared.hashInt(sdk, result, 31);
        result = Shared.hashLong(appVersionCode, result, 31);
        return appSha256.hashCode() + result;
    }

    @Override
    public String toString() {
        return "Hello(protocol=" + protocol + ", device=" + device + ", nonce=" + nonce + ", keyId=" + keyId
                + ", proof=" + proof + ", sdk=" + sdk + ", appVersionCode=" + appVersionCode
                + ", appSha256=" + appSha256 + ")";
    }

    /** Setzt für jedes in [defaults] gesetzte Bit den Standardwert des zugehörigen Felds ein. */
    public Hello(int protocol, String device, String nonce, String keyId, String proof, int sdk,
            long appVersionCode, String appSha256, int defaults) {
        // Bits: 8 keyId, 0x10 proof, 0x20 sdk, 0x40 appVersionCode, 0x80 appSha256; protocol,
        // device and nonce are always taken as given. Example: 224 is 0x20|0x40|0x80, so sdk and
        // appVersionCode become 0 and appSha256 becomes empty, while keyId and proof stay.
        this(protocol, device, nonce, (defaults & 8) != 0 ? "" : keyId, (defaults & 0x10) != 0 ? "" : proof,
                (defaults & 0x20) != 0 ? 0 : sdk, (defaults & 0x40) != 0 ? 0L : appVersionCode,
                (defaults & 0x80) != 0 ? "" : appSha256);
    }
}
