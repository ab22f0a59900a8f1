package com.elmelin.anastasiadate.react

import android.app.Application
import com.elmelin.anastasiadate.dispatch.server.ApiServer
import com.facebook.react.modules.network.OkHttpClientFactory
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.File

/**
 * The client React's networking uses: it sends the app's user agent and caches in the app's cache
 * directory.
 */
class HttpClientFactory(private val app: Application) : OkHttpClientFactory {
    /**
     * Disk cache of 10 × 1024 × 1024 = 10,485,760 bytes. header() replaces any User-Agent the
     * request already had.
     */
    override fun createNewNetworkModuleClient(): OkHttpClient = OkHttpClient.Builder()
        .cache(Cache(File(app.cacheDir, "react-http"), 10L * 1024 * 1024))
        .addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("User-Agent", ApiServer.userAgent()).build())
        }
        .build()
}
