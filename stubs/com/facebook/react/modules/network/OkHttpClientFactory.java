// Stand-in for React Native's OkHttpClientFactory: builds the OkHttp client of JS networking.
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public interface OkHttpClientFactory {
    OkHttpClient createNewNetworkModuleClient();
}
