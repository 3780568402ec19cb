/*
 * Plain holder of three digest arrays. They are stored as passed, not copied, so changing a
 * caller's array also changes this record.
 */
package com.android.bluetooth.ble.app.headset;

/**
 * The signing certificate digests a trusted caller package must match, one for each digest the
 * permission check compares.
 */
final class TrustedSignature {
    final byte[] md5;
    final byte[] sha1;
    final byte[] sha256;

    TrustedSignature(byte[] md5, byte[] sha1, byte[] sha256) {
        this.md5 = md5;
        this.sha1 = sha1;
        this.sha256 = sha256;
    }
}
