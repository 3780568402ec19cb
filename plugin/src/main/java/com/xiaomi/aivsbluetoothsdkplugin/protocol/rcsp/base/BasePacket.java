/*
 * A mutable set of frame fields with chained setters, filled either when an outgoing frame is
 * built or when an incoming one is parsed. commandBase can hold the command object the frame
 * belongs to, and a static lookup maps a package name to a target index.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base;

import java.util.Arrays;

/**
 * One RCSP frame's fields, as ProtocolHelper packs and parses them: flags (type, response wanted,
 * target app), opcode, parameter length, status or sequence number, and the parameter data.
 */
public class BasePacket {
    /**
     * The host apps a frame can be addressed to; a frame's target is the index here, carried in
     * the low three bits of its flags byte. Any other package is target 0.
     */
    private static final String[] TARGET_APPS = {"com.xiaomi.bluetooth", "com.miui.voiceassist"};

    /**
     * Every field starts at 0 or null, so an opcode, status or target that was never set reads as
     * 0.
     */
    private int type;
    private int hasResponse;
    private int opCode;
    private int opCodeSn;
    private int status;
    private int xmOpCode;
    /**
     * paramLen is kept separate from paramData and nothing here keeps the two equal, so whoever
     * fills one must also set the other.
     */
    private int paramLen;
    /**
     * The array is stored by reference, so later changes to the caller's array show up here.
     */
    private byte[] paramData;
    private int targetApp;
    private int vendorID;
    private int productID;
    private int customOpCode;
    private CommandBase commandBase;

    /**
     * Searches linearly and returns the first matching index. A null or unknown name also gives 0,
     * which cannot be told apart from the first entry; the second listed package, for example,
     * gives 1.
     */
    public static int findTargetAppByPackageName(String packageName) {
        for (int i = 0; i < TARGET_APPS.length; i++) {
            if (TARGET_APPS[i].equals(packageName)) {
                return i;
            }
        }
        return 0;
    }

    public int getType() {
        return type;
    }

    /**
     * Each setter returns this, so a packet can be built in one chained expression.
     */
    public BasePacket setType(int type) {
        this.type = type;
        return this;
    }

    public int getHasResponse() {
        return hasResponse;
    }

    public BasePacket setHasResponse(int hasResponse) {
        this.hasResponse = hasResponse;
        return this;
    }

    public int getOpCode() {
        return opCode;
    }

    public BasePacket setOpCode(int opCode) {
        this.opCode = opCode;
        return this;
    }

    public int getOpCodeSn() {
        return opCodeSn;
    }

    public BasePacket setOpCodeSn(int opCodeSn) {
        this.opCodeSn = opCodeSn;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public BasePacket setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getXmOpCode() {
        return xmOpCode;
    }

    public BasePacket setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
        return this;
    }

    public int getParamLen() {
        return paramLen;
    }

    public BasePacket setParamLen(int paramLen) {
        this.paramLen = paramLen;
        return this;
    }

    public byte[] getParamData() {
        return paramData;
    }

    public BasePacket setParamData(byte[] paramData) {
        this.paramData = paramData;
        return this;
    }

    public int getTargetApp() {
        return targetApp;
    }

    public BasePacket setTargetApp(int targetApp) {
        this.targetApp = targetApp;
        return this;
    }

    public int getVendorID() {
        return vendorID;
    }

    public BasePacket setVendorID(int vendorID) {
        this.vendorID = vendorID;
        return this;
    }

    public int getProductID() {
        return productID;
    }

    public BasePacket setProductID(int productID) {
        this.productID = productID;
        return this;
    }

    public int getCustomOpCode() {
        return customOpCode;
    }

    public BasePacket setCustomOpCode(int customOpCode) {
        this.customOpCode = customOpCode;
        return this;
    }

    public CommandBase getCommandBase() {
        return commandBase;
    }

    public BasePacket setCommandBase(CommandBase commandBase) {
        this.commandBase = commandBase;
        return this;
    }

    @Override
    public String toString() {
        // targetApp, vendorID, productID, customOpCode and commandBase are not printed. paramData
        // is printed in full as signed decimal bytes, or as null.
        return "BasePacket{type=" + type + ", hasResponse=" + hasResponse + ", opCode=" + opCode
                + ", opCodeSn=" + opCodeSn + ", status=" + status + ", xmOpCode=" + xmOpCode
                + ", paramLen=" + paramLen + ", paramData=" + Arrays.toString(paramData) + '}';
    }
}
