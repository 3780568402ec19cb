/*
 * Declares a string coder whose encrypt and decrypt may each fail with CipherException instead of
 * returning a value.
 */
package com.xiaomi.micloudsdk.utils;

import com.xiaomi.micloudsdk.exception.CipherException;

/** Codes the data of a cloud request and its answer. */
public interface CryptCoder {
    String encrypt(String data) throws CipherException;

    String decrypt(String encryptedData) throws CipherException;
}
