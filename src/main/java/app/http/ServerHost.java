/*
 * relocate rewrites a URL's origin using a system property that is read on every call, so setting
 * or clearing it takes effect at once.
 */
package app.http;

/**
 * Where the app's servers are. The shipped URLs are the default; the setting
 * {@code app.server.base} (a system property such as {@code http://127.0.0.1:8080}) points every
 * base URL at another host, e.g. a loopback stand-in.
 */
public final class ServerHost {
    public static final String SETTING = "app.server.base";

    private ServerHost() {
    }

    /** The URL with its scheme, host and port replaced by the setting's, when it is set. */
    public static String relocate(String url) {
        String base = System.getProperty(SETTING);
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        String rest = path < 0 ? "" : url.substring(path);
        // A trailing slash on the base is dropped so the joined URL has a single slash.
        return base.endsWith("/") ? base.substring(0, base.length() - 1) + rest : base + rest;
    }
}
