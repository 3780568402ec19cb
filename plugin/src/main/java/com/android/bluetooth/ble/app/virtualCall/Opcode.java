/*
 * One-byte control-channel opcodes; the two AES-key opcodes travel without AES, while EventManager
 * sends every call opcode encrypted. value holds the byte put on the wire.
 */
package com.android.bluetooth.ble.app.virtualCall;

public enum Opcode {

    NONE_OPCODE_START((byte) 0x00),

    /**
     * 查询AES密钥（发送公钥）
     */
    QUERY_AES_KEY((byte) 0x23),

    /**
     * 通知AES密钥
     */
    NOTIFY_AES_KEY((byte) 0x24),

    /**
     * 虚拟通话相关
     */

    VIRTUAL_CALL_REQUEST((byte) 0x65),

    VIRTUAL_CALL_ANSWER((byte) 0x66),

    VIRTUAL_CALL_REJECT((byte) 0x67),

    VIRTUAL_CALL_DISCONNECT_THIRD((byte) 0x68);

    public final byte value;

    Opcode(int value) {
        this.value = (byte) value;
    }
}
