/*
 * Each call returns a new builder that starts with the given text, so callers never share one.
 */
package continuity.ipc;

/**
 * Starts the StringBuilder that log and toString texts are appended to.
 */
public final class TextBuilder {
    private TextBuilder() {
    }

    public static StringBuilder startBuilder(String start) {
        return new StringBuilder(start);
    }
}
