/*
 * A process-wide map from project id to access token, held by an eagerly created singleton. The
 * concurrent map lets any thread set, read or drop a token, and setting a token again replaces the
 * old one.
 */
package auth;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The access token of each analytics project; a refused token is dropped until a new one is set. */
public class ProjectTokenStore {
    private static final ProjectTokenStore INSTANCE = new ProjectTokenStore();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public static ProjectTokenStore getInstance() {
        return INSTANCE;
    }

    public void setToken(String projectId, String token) {
        tokens.put(projectId, token);
    }

    public String getToken(String projectId) {
        return tokens.get(projectId);
    }

    public void removeToken(String projectId) {
        tokens.remove(projectId);
    }
}
