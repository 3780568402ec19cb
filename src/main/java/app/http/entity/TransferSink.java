/*
 * Declares progress reporting, cancel and pause queries, reset and byte writing, and extends
 * Cloneable.
 */
package app.http.entity;

public interface TransferSink extends Cloneable {

    void reportProgress(long progress);

    boolean isCancelled();

    boolean isPaused();

    void reset();

    void writeBytes(final byte[] b, final int offset, final int len);
}
