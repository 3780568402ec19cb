/*
 * Plain holder of three byte arrays, header, payload and trailer, with no behavior.
 */
package com.android.bluetooth.ble;

class SignatureHashes
{
    byte[] header;
    byte[] payload;
    byte[] trailer;
}
