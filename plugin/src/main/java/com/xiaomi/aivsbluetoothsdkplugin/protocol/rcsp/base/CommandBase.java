/*
 * Holds a command's identity and routing fields. The opcode and name come from the constructor;
 * the type, sequence number, status and target are set afterwards through chained setters.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base;

/**
 * Base of every RCSP command. The type tells ProtocolHelper how to pack it: 0 plain, 1 with a
 * param, 2 with a param and a response, 3 with a response only.
 */
public class CommandBase {
    private int opCode;
    private String name;
    /**
     * Defaults to 0, so a command whose type is never set is packed as plain.
     */
    private int type;
    /**
     * opCodeSn, status and targetApp also start at 0 until they are set.
     */
    private int opCodeSn;
    private int status;
    private int targetApp;
    private int vendorID;
    private int productID;

    public CommandBase(int opCode, String name) {
        this.opCode = opCode;
        this.name = name;
    }

    /**
     * Vendor commands (opcode 241) also carry the vendor and product they are meant for;
     * ProtocolHelper picks the vendor parser by them.
     */
    public CommandBase(int opCode, String name, int vendorID, int productID) {
        // Delegates to the two-argument constructor, so the opcode and name are set the same way
        // for both forms.
        this(opCode, name);
        this.vendorID = vendorID;
        this.productID = productID;
    }

    public int getOpCode() {
        return opCode;
    }

    public CommandBase setOpCode(int opCode) {
        this.opCode = opCode;
        return this;
    }

    /**
     * name has no setter, so it stays as given at construction.
     */
    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public CommandBase setType(int type) {
        this.type = type;
        return this;
    }

    public int getOpCodeSn() {
        return opCodeSn;
    }

    public CommandBase setOpCodeSn(int opCodeSn) {
        this.opCodeSn = opCodeSn;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public CommandBase setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getTargetApp() {
        return targetApp;
    }

    public CommandBase setTargetApp(int targetApp) {
        this.targetApp = targetApp;
        return this;
    }

    public int getVendorID() {
        return vendorID;
    }

    /**
     * Unlike the other setters, the vendor and product setters return void and cannot be chained.
     */
    public void setVendorID(int vendorID) {
        this.vendorID = vendorID;
    }

    public int getProductID() {
        return productID;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    @Override
    public String toString() {
        // targetApp, vendorID and productID are not printed.
        return "CommandBase{opCode=" + opCode + ", name='" + name + "', type=" + type
                + ", opCodeSn=" + opCodeSn + ", status=" + status + '}';
    }
}
