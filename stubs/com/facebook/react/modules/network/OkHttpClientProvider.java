// Stand-in for React Native's OkHttpClientProvider: keeps the factory JS networking would build its client with.
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public class OkHttpClientProvider {
    public static void setOkHttpClientFactory(OkHttpClientFactory factory) {
        _factory = factory;
    }

    /**
     * Unlike React Native, keeps OkHttp's default timeouts and cookie jar.
     */
    public static OkHttpClient createClient() {
        final OkHttpClientFactory factory = _factory;
        return factory != null ? factory.createNewNetworkModuleClient() : new OkHttpClient();
    }

    private static volatile OkHttpClientFactory _factory;
}
