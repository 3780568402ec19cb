/*
 * Immutable settings read by SpoolBuffer: content beyond memoryLimit bytes moves to a temp file in
 * tempDir.
 */
package app.http.entity;

import java.io.File;

/** Where an entity that can be read only once is kept to be read again: memory up to a limit, then a temp file. */
public class SpoolConfig {
    public final int memoryLimit;
    public final File tempDir;

    public SpoolConfig(int memoryLimit, File tempDir) {
        this.memoryLimit = memoryLimit;
        this.tempDir = tempDir;
    }
}
