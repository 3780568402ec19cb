/*
 * Checked exception that carries either a text reason or the failure that caused it.
 */
package micloud.compat.independent.request;

/** No auth token could be had for the cloud account. */
public class QueryAuthTokenException extends Exception {
    public QueryAuthTokenException(String message) {
        super(message);
    }

    public QueryAuthTokenException(Throwable cause) {
        super(cause);
    }
}
