/*
 * A plain holder with public mutable fields and no logic: whoever fills it sets every field, and
 * nothing here ties encLength or dataLength to the size of any array.
 */
package app.ble.broadcast;

/**
 * The header and payload of another device's encrypted broadcast, as BroadcastProtocol.parseProtocol
 * reads it: type, version and sub-type bytes, the header length, sequence and extra fields, the
 * key sample with its offset, and the encrypted bytes with their decryption.
 */
public class DeviceState {
    public byte mType;
    public byte mVersion;
    public byte mSubType;
    public byte dataLength;
    public int seq;
    public int extra;
    public byte[] keySample;
    public int randomOffset;
    public int encLength;
    public byte[] encrypted;
    public byte[] encData;
}
