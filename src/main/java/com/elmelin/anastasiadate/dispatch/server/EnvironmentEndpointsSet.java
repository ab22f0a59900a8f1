package com.elmelin.anastasiadate.dispatch.server;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The server environments the app may use. Each comes from a setting: the system property
 * "app.server.KEY" holds the base URL of environment KEY, and "app.server.default" names the
 * default one ("production" when unset).
 */
public class EnvironmentEndpointsSet {
    private static final String SETTING = "app.server.";

    public RemoteServer defaultType() {
        // Null when the named environment has no URL set.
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
        // Only one trailing slash is dropped: a base ending in "/api/" ends in "/api".
        final String base = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        // All three hosts share the one base URL.
        return new RemoteServer(key, base, base, base);
    }

    /**
     * Every environment that has a base URL set, by key.
     */
    public List<RemoteServer> types() {
        final List<RemoteServer> types = new ArrayList<>();
        // The TreeSet orders the environments by property name.
        for (String name : new TreeSet<>(System.getProperties().stringPropertyNames())) {
            final RemoteServer type = name.startsWith(SETTING) ? type(name.substring(SETTING.length())) : null;
            // "app.server.default" names an environment rather than holding a URL, so it is no
            // environment of its own.
            if (type != null && !type.key().equals("default")) {
                types.add(type);
            }
        }
        return types;
    }
}
