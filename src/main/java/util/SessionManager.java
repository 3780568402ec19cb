/*
 * The id is a random UUID made when the eager singleton is created at class load, so it stays
 * fixed for the life of the process.
 */
package util;

import java.util.UUID;

/** The id of the current analytics session: one per process start. */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private final String sessionId = UUID.randomUUID().toString();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public String getSessionId() {
        return sessionId;
    }
}
