package com.elmelin.anastasiadate.dispatch;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's services, one set per process, whatever context asks for them.
 */
public final class SharedDomains {
    /**
     * Volatile, so a domain set on one thread is seen by all. It is null until setDomain is
     * called.
     */
    private static volatile Domain _domain;

    private SharedDomains() {
    }

    /**
     * The context may be null; every context of the process gets the same domain.
     */
    public static Domain getDomain(Context context) {
        // The context isn't used.
        return _domain;
    }

    public static void setDomain(Domain domain) {
        _domain = domain;
    }

    /**
     * The services of the app, each registered under the class callers ask for.
     */
    public static class Domain {
        private final Map<Class<?>, Object> _services = new HashMap<>();

        /**
         * Returns the domain so calls can be chained. A second service under the same key replaces
         * the first.
         */
        public synchronized <T> Domain addService(Class<? super T> key, T service) {
            _services.put(key, service);
            return this;
        }

        @SuppressWarnings("unchecked")
        public synchronized <T> T getService(Class<T> key) {
            // Unchecked cast. Returns null when no service is registered under the key.
            return (T) _services.get(key);
        }
    }
}
