/*
 * An exception that keeps a failed rich media call's server status code in a public final field
 * and puts the code into its message.
 */
package com.xiaomi.micloudsdk.exception;

/** A rich media call failed with a server status code. */
public class CloudRichMediaServerException extends Exception {
    public final int statusCode;

    public CloudRichMediaServerException(int statusCode) {
        super("rich media server error " + statusCode);
        this.statusCode = statusCode;
    }
}
