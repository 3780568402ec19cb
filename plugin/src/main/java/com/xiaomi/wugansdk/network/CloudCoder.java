/*
 * Builds a nonce as the Base64 of 12 bytes: a random long from a shared SecureRandom, followed by
 * the current time in whole minutes.
 */
package com.xiaomi.wugansdk.network;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

public class CloudCoder {
    private static Random random = new SecureRandom();

    public static String generateNonceTime(long currentMillis) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bout);
        try {
            dos.writeLong(random.nextLong());
            // Dividing the milliseconds by 60000 gives whole minutes, cast to int; for example,
            // 120000 ms writes 2.
            dos.writeInt((int) (currentMillis / 60000));
            dos.flush();
        } catch (IOException e) {

        }
        return String.valueOf(Base64Coder.encode(bout.toByteArray()));
    }
}
