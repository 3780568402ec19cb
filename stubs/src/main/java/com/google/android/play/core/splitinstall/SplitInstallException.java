/* Stand-in for Play Core's split install failure: an error code and the modules it concerns. */
package com.google.android.play.core.splitinstall;

public class SplitInstallException extends RuntimeException {
    private final int errorCode;
    private final String[] moduleNames;

    public SplitInstallException(int errorCode, String... moduleNames) {
        super("Split install error " + errorCode);
        this.errorCode = errorCode;
        this.moduleNames = moduleNames;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String[] getModuleNames() {
        return moduleNames;
    }
}
