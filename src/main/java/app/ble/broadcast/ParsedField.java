/*
 * An immutable tag-length-value record; the constructor stores the value array as given, so length
 * and value.length agree only if the caller makes them agree.
 */
package app.ble.broadcast;

/**
 * One tag-length-value entry of a broadcast packet, as BroadcastProtocol.parseTlvs reads it.
 */
public class ParsedField {
    public final int tag;
    public final int length;
    public final byte[] value;

    public ParsedField(int tag, int length, byte[] value) {
        this.tag = tag;
        this.length = length;
        this.value = value;
    }

    @Override
    public String toString() {
        return "ParsedField{tag=" + tag + ", length=" + length + "}";
    }
}
