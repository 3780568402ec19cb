/*
 * Holds the fixed table of accepted RCSP opcodes and hands it out as a list of boxed integers.
 */
package com.xiaomi.aivsbluetoothsdkplugin.constant;

import java.util.ArrayList;
import java.util.List;

/**
 * The RCSP opcodes this SDK understands; ProtocolHelper.convert2Command converts each of them.
 * A request with another opcode is answered with status 2 (unknown command).
 */
public class Command {
    private static final int[] VALID_COMMANDS = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
            48, 49, 50, 51, 52, 53,
            80, 81,
            193, 194, 195, 196,
            208, 209, 210, 211,
            225, 226, 227, 228, 229, 230, 231,
            240, 241, 242, 243, 244};

    /**
     * Builds a new list on every call, with all 44 entries in table order, so callers can change
     * it without touching the table.
     */
    public static List<Integer> getValidCommandList() {
        List<Integer> list = new ArrayList<>();
        for (int opCode : VALID_COMMANDS) {
            list.add(opCode);
        }
        return list;
    }
}
