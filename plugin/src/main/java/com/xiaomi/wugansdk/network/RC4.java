/*
 * Keyed byte-stream cipher. The constructor mixes the key into a 256-byte permutation, output()
 * advances two indices to yield one keystream byte, and encrypt XORs that stream into a buffer in
 * place, so decrypting is the same call on a fresh instance with the same key.
 */
package com.xiaomi.wugansdk.network;

final class RC4 {
    private final byte[] state = new byte[256];
    private int indexI;
    private int indexJ;

    /**
     * The key must be non-empty: a zero-length key makes i % keyLen throw ArithmeticException.
     */
    public RC4(byte[] key) {
        int keyLen = key.length;

        int i;
        for (i = 0; i < 256; ++i) {
            this.state[i] = (byte) i;
        }

        int j;
        int tmp;

        j = 0;

        for (i = 0; i < 256; ++i) {
            // Java bytes are signed, but adding them and masking with & 255 still gives the sum
            // mod 256, so j stays in 0..255.
            tmp = j + key[i % keyLen];
            j = (tmp + this.state[i]) & 255;
            byte tmp1 = this.state[i];
            this.state[i] = this.state[j];
            this.state[j] = tmp1;
        }

        this.indexI = 0;
        this.indexJ = 0;
    }

    public byte output() {
        // indexI initially = 0;

        this.indexI = (indexI + 1) & 255;

        // indexJ initially = (0 + state[indexI]) % 256 = state[1];

        this.indexJ = (indexJ + this.state[this.indexI]) & 255;

        byte tmp = this.state[this.indexI];
        this.state[this.indexI] = this.state[this.indexJ];
        this.state[this.indexJ] = tmp;

        int index = (this.state[this.indexI] + this.state[this.indexJ]) & 255;

        return this.state[index];
    }

    public void encrypt(byte[] output) {
        for (int i = 0; i < output.length; i++) {
            output[i] ^= this.output();
        }
    }

    public void encrypt(byte[] output, int offset, int len) {
        // Changes only output[offset] through output[offset+len-1], and the keystream position
        // carries over between calls.
        for (int i = offset; i < len + offset; i++) {
            output[i] ^= this.output();
        }
    }
}
