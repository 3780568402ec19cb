/*
 * Encrypts one 16-byte block with an AES-128-structured cipher in pure Java, wraps the platform
 * Cipher for decryption, and generates random keys. generateRandomKey fills 16 random bytes, sizes
 * them through setKey and expands them into a 176-byte round-key schedule. encryptBlockWithIv
 * stores the IV and encrypts it under such a schedule: key XOR, nine full rounds, then a final
 * round without mixing. key, iv, roundKeys and lastBlock are static, so every caller shares them.
 */
package app.ble.broadcast;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class WhiteBoxAes {
    private static byte[] iv;
    private static byte[] key;
    /**
     * 176 values written by expandKey, forming 11 round keys of 16 bytes.
     */
    private static char[] roundKeys;
    /** AES-128 key schedule round constants. */
    private static char[] roundConstants = {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80, 0x1b, 0x36};
    /** The AES S-box (FIPS-197). */
    private static char[] sbox = {
            0x63, 0x7c, 0x77, 0x7b, 0xf2, 0x6b, 0x6f, 0xc5, 0x30, 0x01, 0x67, 0x2b, 0xfe, 0xd7, 0xab, 0x76,
            0xca, 0x82, 0xc9, 0x7d, 0xfa, 0x59, 0x47, 0xf0, 0xad, 0xd4, 0xa2, 0xaf, 0x9c, 0xa4, 0x72, 0xc0,
            0xb7, 0xfd, 0x93, 0x26, 0x36, 0x3f, 0xf7, 0xcc, 0x34, 0xa5, 0xe5, 0xf1, 0x71, 0xd8, 0x31, 0x15,
            0x04, 0xc7, 0x23, 0xc3, 0x18, 0x96, 0x05, 0x9a, 0x07, 0x12, 0x80, 0xe2, 0xeb, 0x27, 0xb2, 0x75,
            0x09, 0x83, 0x2c, 0x1a, 0x1b, 0x6e, 0x5a, 0xa0, 0x52, 0x3b, 0xd6, 0xb3, 0x29, 0xe3, 0x2f, 0x84,
            0x53, 0xd1, 0x00, 0xed, 0x20, 0xfc, 0xb1, 0x5b, 0x6a, 0xcb, 0xbe, 0x39, 0x4a, 0x4c, 0x58, 0xcf,
            0xd0, 0xef, 0xaa, 0xfb, 0x43, 0x4d, 0x33, 0x85, 0x45, 0xf9, 0x02, 0x7f, 0x50, 0x3c, 0x9f, 0xa8,
            0x51, 0xa3, 0x40, 0x8f, 0x92, 0x9d, 0x38, 0xf5, 0xbc, 0xb6, 0xda, 0x21, 0x10, 0xff, 0xf3, 0xd2,
            0xcd, 0x0c, 0x13, 0xec, 0x5f, 0x97, 0x44, 0x17, 0xc4, 0xa7, 0x7e, 0x3d, 0x64, 0x5d, 0x19, 0x73,
            0x60, 0x81, 0x4f, 0xdc, 0x22, 0x2a, 0x90, 0x88, 0x46, 0xee, 0xb8, 0x14, 0xde, 0x5e, 0x0b, 0xdb,
            0xe0, 0x32, 0x3a, 0x0a, 0x49, 0x06, 0x24, 0x5c, 0xc2, 0xd3, 0xac, 0x62, 0x91, 0x95, 0xe4, 0x79,
            0xe7, 0xc8, 0x37, 0x6d, 0x8d, 0xd5, 0x4e, 0xa9, 0x6c, 0x56, 0xf4, 0xea, 0x65, 0x7a, 0xae, 0x08,
            0xba, 0x78, 0x25, 0x2e, 0x1c, 0xa6, 0xb4, 0xc6, 0xe8, 0xdd, 0x74, 0x1f, 0x4b, 0xbd, 0x8b, 0x8a,
            0x70, 0x3e, 0xb5, 0x66, 0x48, 0x03, 0xf6, 0x0e, 0x61, 0x35, 0x57, 0xb9, 0x86, 0xc1, 0x1d, 0x9e,
            0xe1, 0xf8, 0x98, 0x11, 0x69, 0xd9, 0x8e, 0x94, 0x9b, 0x1e, 0x87, 0xe9, 0xce, 0x55, 0x28, 0xdf,
            0x8c, 0xa1, 0x89, 0x0d, 0xbf, 0xe6, 0x42, 0x68, 0x41, 0x99, 0x2d, 0x0f, 0xb0, 0x54, 0xbb, 0x16
    };
    private static char[] emptyTable = {};
    private static byte[] lastBlock;

    /**
     * Widens each byte to 0..255 so it can index sbox; (byte)0xF0, which is -16, becomes 240.
     */
    private static char[] toUnsignedChars(byte[] bytes) {
        char[] chars = new char[bytes.length];

        for(int index = 0; index < bytes.length; ++index) {
            chars[index] = (char)(bytes[index] & 255);
        }

        return chars;
    }

    /**
     * Uses the provider's default mode and padding for "AES". keyBytes must be 16, 24 or 32 bytes
     * long, or init throws.
     */
    public static byte[] decryptAes(byte[] keyBytes, byte[] data) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE,keySpec);
        byte[] result = cipher.doFinal(data);
        return result;
    }

    /**
     * Substitutes each byte, shifts row r of the row-major 4x4 state left by r, then XORs key
     * bytes 160..175, with no mixing. For example, output 4 takes s[5], and output 7 takes s[4].
     */
    private static byte[] finalRound(byte[] state, byte[] keys) {
        char[] s = toUnsignedChars(state);
        char[] box = sbox;
        return new byte[]{(byte)(box[s[0]] ^ keys[160]), (byte)(box[s[1]] ^ keys[161]), (byte)(box[s[2]] ^ keys[162]), (byte)(box[s[3]] ^ keys[163]), (byte)(box[s[5]] ^ keys[164]), (byte)(box[s[6]] ^ keys[165]), (byte)(box[s[7]] ^ keys[166]), (byte)(box[s[4]] ^ keys[167]), (byte)(box[s[10]] ^ keys[168]), (byte)(box[s[11]] ^ keys[169]), (byte)(box[s[8]] ^ keys[170]), (byte)(box[s[9]] ^ keys[171]), (byte)(box[s[15]] ^ keys[172]), (byte)(box[s[12]] ^ keys[173]), (byte)(box[s[13]] ^ keys[174]), (byte)(box[s[14]] ^ keys[175])};
    }

    /**
     * The state is row-major (index = row*4 + column). Each byte passes through sbox, row r shifts
     * left by r, each column mixes with coefficients 2, 3, 1, 1 rotated per row, and 16 key bytes
     * from offset are XORed in. For example, out4 = box[s0] ^ 2·box[s5] ^ 3·box[s10] ^ box[s15].
     */
    private static byte[] roundStep(byte[] state, int offset, byte[] keys) {
        char[] s = toUnsignedChars(state);
        char[] box = sbox;
        byte out0 = (byte)(xtime(box[s[0]]) ^ multiplyBy3(box[s[5]]) ^ box[s[10]] ^ box[s[15]] ^ keys[offset]);
        byte out1 = (byte)(xtime(box[s[1]]) ^ multiplyBy3(box[s[6]]) ^ box[s[11]] ^ box[s[12]] ^ keys[offset + 1]);
        byte out2 = (byte)(xtime(box[s[2]]) ^ multiplyBy3(box[s[7]]) ^ box[s[8]] ^ box[s[13]] ^ keys[offset + 2]);
        byte out3 = (byte)(xtime(box[s[3]]) ^ multiplyBy3(box[s[4]]) ^ box[s[9]] ^ box[s[14]] ^ keys[offset + 3]);
        byte out4 = (byte)(box[s[0]] ^ xtime(box[s[5]]) ^ multiplyBy3(box[s[10]]) ^ box[s[15]] ^ keys[offset + 4]);
        byte out5 = (byte)(box[s[1]] ^ xtime(box[s[6]]) ^ multiplyBy3(box[s[11]]) ^ box[s[12]] ^ keys[offset + 5]);
        byte out6 = (byte)(box[s[2]] ^ xtime(box[s[7]]) ^ multiplyBy3(box[s[8]]) ^ box[s[13]] ^ keys[offset + 6]);
        byte out7 = (byte)(box[s[3]] ^ xtime(box[s[4]]) ^ multiplyBy3(box[s[9]]) ^ box[s[14]] ^ keys[offset + 7]);
        byte out8 = (byte)(box[s[0]] ^ box[s[5]] ^ xtime(box[s[10]]) ^ multiplyBy3(box[s[15]]) ^ keys[offset + 8]);
        byte out9 = (byte)(box[s[1]] ^ box[s[6]] ^ xtime(box[s[11]]) ^ multiplyBy3(box[s[12]]) ^ keys[offset + 9]);
        byte out10 = (byte)(box[s[2]] ^ box[s[7]] ^ xtime(box[s[8]]) ^ multiplyBy3(box[s[13]]) ^ keys[offset + 10]);
        byte out11 = (byte)(box[s[3]] ^ box[s[4]] ^ xtime(box[s[9]]) ^ multiplyBy3(box[s[14]]) ^ keys[offset + 11]);
        byte out12 = (byte)(multiplyBy3(box[s[0]]) ^ box[s[5]] ^ box[s[10]] ^ xtime(box[s[15]]) ^ keys[offset + 12]);
        byte out13 = (byte)(multiplyBy3(box[s[1]]) ^ box[s[6]] ^ box[s[11]] ^ xtime(box[s[12]]) ^ keys[offset + 13]);
        byte out14 = (byte)(multiplyBy3(box[s[2]]) ^ box[s[7]] ^ box[s[8]] ^ xtime(box[s[13]]) ^ keys[offset + 14]);
        byte out15 = (byte)(multiplyBy3(box[s[3]]) ^ box[s[4]] ^ box[s[9]] ^ xtime(box[s[14]]) ^ keys[offset + 15]);
        return new byte[]{out0, out1, out2, out3, out4, out5, out6, out7, out8, out9, out10, out11, out12, out13, out14, out15};
    }

    /**
     * Round offsets run 16, 32 and so on up to 144, then 160 for the final round, so keys must
     * hold at least 176 bytes. The result is also kept in lastBlock.
     */
    private static byte[] encryptBlock(byte[] keys) {
        byte[] state = new byte[16];

        int index;
        for(index = 0; index < 16; ++index) {
            state[index] = (byte)(iv[index] ^ keys[index]);
        }

        for(index = 0; index < 9; ++index) {
            state = roundStep(state, index * 16 + 16, keys);
        }

        lastBlock = finalRound(state, keys);
        return lastBlock;
    }

    /**
     * setIv must run first, because encryptBlock reads the static iv.
     */
    public static byte[] encryptBlockWithIv(byte[] ivBytes, byte[] keys) {
        setIv(ivBytes);
        return encryptBlock(keys);
    }

    /**
     * Builds 44 four-byte words. Words 0..3 copy the key, and each later word XORs the word four
     * back with the previous word. At every fourth word, that previous word is first rotated,
     * substituted and mixed with a round constant.
     */
    private static char[] expandKey() {
        roundKeys = new char[176];

        for(int index = 0; index < 16; ++index) {
            roundKeys[index] = (char)(key[index] & 255);
        }

        for(int word = 4; word < 44; ++word) {
            int start;
            int index;
            if (word % 4 == 0) {
                // rotated and substituted previous word, first byte mixed with the round constant
                start = word * 4;
                // Word 4 (start 16) reads bytes 13, 14, 15 and 12 and uses constant 0x01; word 40
                // uses the last constant, 0x36.
                char[] temp = new char[]{(char)(sbox[roundKeys[start - 3]] ^ roundConstants[word / 4 - 1]), sbox[roundKeys[start - 2]], sbox[roundKeys[start - 1]], sbox[roundKeys[start - 4]]};

                for(index = start; index < start + 4; ++index) {
                    roundKeys[index] = (char)(roundKeys[index - 16] ^ temp[index % 4] & 255);
                }
            } else {
                start = word * 4;

                for(index = start; index < start + 4; ++index) {
                    roundKeys[index] = (char)(roundKeys[index - 16] ^ roundKeys[index - 4] & 255);
                }
            }
        }

        return roundKeys;
    }

    /**
     * Returns the 176-byte expanded schedule that encryptBlock expects, rather than the 16 random
     * bytes. It also overwrites the shared key and roundKeys.
     */
    public static byte[] generateRandomKey() { // 密钥
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);

        char[] expanded = setKey(bytes);
        byte[] result = new byte[expanded.length];

        for(int index = 0; index < expanded.length; ++index) {
            result[index] = (byte)expanded[index];
        }

        return result;
    }

    private static char[] keyFromString(String text) {
        return setKey(text.getBytes());
    }

    /**
     * Copies at most 16 bytes into a fresh zeroed array, so 5 input bytes leave 11 zeros and
     * longer input is truncated.
     */
    private static char[] setKey(byte[] bytes) {
        key = new byte[16];
        int length;
        if (bytes.length <= 16) {
            length = bytes.length;
        } else {
            length = 16;
        }

        for(int index = 0; index < length; ++index) {
            key[index] = bytes[index];
        }

        return expandKey();
    }

    public static void setIv(byte[] bytes) {
        iv = new byte[16];
        int length;
        if (bytes.length <= 16) {
            length = bytes.length;
        } else {
            length = 16;
        }

        for(int index = 0; index < length; ++index) {
            iv[index] = bytes[index];
        }

    }

    /**
     * Multiplies by 2 in GF(2^8): shift left, then XOR 27 (0x1b) when the top bit was set. For
     * example, 0x80 becomes 0x1b after masking, and 0x57 becomes 0xae.
     */
    private static char xtime(char value) {
        char shifted = (char)(value << 1);
        return (char)(((value & 128) == 128 ? (char)(shifted ^ 27) : shifted) & 255);
    }

    /**
     * x·3 = x ^ x·2; for example, 0x57 gives 0x57 ^ 0xae = 0xf9.
     */
    private static char multiplyBy3(char value) {
        return (char)(value ^ xtime(value));
    }
}
