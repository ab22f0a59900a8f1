package com.elmelin.anastasiadate.dispatch.server;

/**
 * The server environments the app may use. Each comes from a setting: the system property
 * "app.server.KEY" holds the base URL of environment KEY, and "app.server.default" names the
 * default one ("production" when unset).
 */
public class EnvironmentEndpointsSet {
    private static final String SETTING = "app.server.";

    public RemoteServer defaultType() {
        return type(System.getProperty(SETTING + "default", "production"));
    }

    /**
     * The environment with that key, or null when no base URL is set for it.
     */
    public RemoteServer type(String key) {
        final String url = System.getProperty(SETTING + key);
        if (url == null || url.isEmpty()) {
            return null;
        }
        final String base = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        return new RemoteServer(key, base, base, base);
    }
}
