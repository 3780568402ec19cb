/*
 * Checked exception for sync failures that keeps its description apart from the standard message,
 * so getMessage returns null unless a subclass overrides it.
 */
package com.xiaomi.opensdk.pdc;

public class SyncException extends Exception {
    private static final long serialVersionUID = 1;
    protected String mDescription;

    public SyncException(String description) {
        this.mDescription = description;
    }

    @Override
    public String toString() {
        // Same layout as UnretriableException.toString but with two spaces after the comma; the
        // cause is null unless initCause set one.
        String result = getClass().getSimpleName();
        Throwable cause = getCause();
        if (cause != null) {
            result = result + "[" + cause.getClass().getSimpleName();
            if (cause.getMessage() != null) {
                result = result + ":" + cause.getMessage();
            }
            result = result + "]";
        }
        if (this.mDescription != null) {
            return result + ",  " + this.mDescription;
        }
        return result;
    }
}
