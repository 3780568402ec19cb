/*
 * Adds a stored response to a base command and marks its type as 3.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base;

public class CommandWithResponse extends CommandBase {
    private CommonResponse response;

    public CommandWithResponse(int opCode, String name) {
        super(opCode, name);
        // Subclasses call this constructor and then set their own type, so type 3 is kept only for
        // plain instances of this class.
        this.setType(3);
    }

    public CommandWithResponse(int opCode, String name, int timeout, int retryCount) {
        super(opCode, name, timeout, retryCount);
        this.setType(3);
    }

    public CommonResponse getResponse() {
        return this.response;
    }

    public void setResponse(CommonResponse response) {
        this.response = response;
    }

    public String toString() {
        return "CommandWithResponse{response=" + this.response + '}';
    }
}
