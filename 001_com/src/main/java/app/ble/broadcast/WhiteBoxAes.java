package app.ble.broadcast;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class WhiteBoxAes {
    private static byte[] iv;
    private static byte[] key;
    private static char[] roundKeys;
    private static char[] roundConstants = {};
    private static char[] sbox = {};
    private static char[] emptyTable = {};
    private static byte[] lastBlock;

    private static char[] toUnsignedChars(byte[] bytes) {
        char[] chars = new char[bytes.length];

        for(int index = 0; index < bytes.length; ++index) {
            chars[index] = (char)(bytes[index] & 255);
        }

        return chars;
    }

    public static byte[] decryptAes(byte[] keyBytes, byte[] data) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE,keySpec);
        byte[] result = cipher.doFinal(data);
        return result;
    }

    private static byte[] finalRound(byte[] state, byte[] keys) {
        char[] s = toUnsignedChars(state);
        char[] box = sbox;
        return new byte[]{(byte)(box[s[0]] ^ keys[160]), (byte)(box[s[1]] ^ keys[161]), (byte)(box[s[2]] ^ keys[162]), (byte)(box[s[3]] ^ keys[163]), (byte)(box[s[5]] ^ keys[164]), (byte)(box[s[6]] ^ keys[165]), (byte)(box[s[7]] ^ keys[166]), (byte)(box[s[4]] ^ keys[167]), (byte)(box[s[10]] ^ keys[168]), (byte)(box[s[11]] ^ keys[169]), (byte)(box[s[8]] ^ keys[170]), (byte)(box[s[9]] ^ keys[171]), (byte)(box[s[15]] ^ keys[172]), (byte)(box[s[12]] ^ keys[173]), (byte)(box[s[13]] ^ keys[174]), (byte)(box[s[14]] ^ keys[175])};
    }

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

    public static byte[] encryptBlockWithIv(byte[] ivBytes, byte[] keys) {
        setIv(ivBytes);
        return encryptBlock(keys);
    }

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

    public static byte[] generateRandomKey() { // 密钥
        SecureRandom random = new SecureRandom();
        char[] chars = new char[8];
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";

        char[] expanded;
        for(int index = 0; index < 8; ++index) {
            expanded = new char[]{alphabet.charAt(random.nextInt(62))};
            chars[index] = (char)(chars[index] | expanded[0]);
        }

        expanded = keyFromString(new String(chars));
        byte[] result = new byte[expanded.length];

        for(int index = 0; index < expanded.length; ++index) {
            result[index] = (byte)expanded[index];
        }

        return result;
    }

    private static char[] keyFromString(String text) {
        return setKey(text.getBytes());
    }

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

    private static char xtime(char value) {
        char shifted = (char)(value << 1);
        return (char)(((value & 128) == 128 ? (char)(shifted ^ 27) : shifted) & 255);
    }

    private static char multiplyBy3(char value) {
        return (char)(value ^ xtime(value));
    }
}
