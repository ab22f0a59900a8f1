/*
 * Starts the React Native runtime for the app and, after each login, pushes the signed-in user's
 * identity into it. Construction starts background setup. That setup records each created
 * ReactContext in a one-element replay subject and asks the main thread to build the context. Each
 * login signal then fetches an identity from the API server. For the latest context, and any later
 * one, it runs the LoadConfig and ActualizeIdentity headless tasks. Failures in the identity fetch
 * or in either task are swallowed, so a failed round only skips that login and the chain keeps
 * waiting for the next.
 */
package com.elmelin.anastasiadate.react

import android.app.Application
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import com.BV.LinearGradient.LinearGradientPackage
import com.babisoft.ReactNativeLocalization.ReactNativeLocalizationPackage
import com.dylanvann.fastimage.FastImageViewPackage
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.soloader.SoLoader
import com.elmelin.anastasiadate.BuildConfig
import com.elmelin.anastasiadate.data.ErrorList
import com.elmelin.anastasiadate.dispatch.server.ApiServer
import com.elmelin.anastasiadate.dispatch.server.AuthManager
import com.elmelin.anastasiadate.react.config.ApplicationConfigurationPackage
import com.elmelin.anastasiadate.react.navigation.NavigationPackage
import com.elmelin.anastasiadate.react.storage.PreferencesPackage
import com.elmelin.anastasiadate.react.tracking.ExceptionsLoggerPackage
import com.elmelin.anastasiadate.react.user.UserBalancePackage
import com.oblador.keychain.KeychainPackage
import com.wix.autogrowtextinput.AutoGrowTextInputPackage
import io.invertase.firebase.analytics.ReactNativeFirebaseAnalyticsPackage
import io.invertase.firebase.app.ReactNativeFirebaseAppPackage
import rx.Completable
import rx.Emitter
import rx.Observable
import rx.Single
import rx.subjects.ReplaySubject

class ReactContextProviderImpl(private val app: Application, private val authManager: AuthManager) :
    ReactNativeHost(app), ReactContextProvider {

    /**
     * Size 1, so a subscriber that arrives after the context was created still gets the most
     * recent one, and a recreated context replaces it.
     */
    private val reactContextSubject = ReplaySubject.create<ReactContext>(1)


    init {
        // Runs off the constructing thread; native library loading and the HTTP client factory are
        // set up before the context is created below.
        AsyncTask.execute {
            with(SoLoader.init(app, false)) {
                OkHttpClientProvider.setOkHttpClientFactory(HttpClientFactory(app))

                val listener = ReactInstanceManager.ReactInstanceEventListener { reactContext ->
                    reactContextSubject.onNext(reactContext)
                }
                reactInstanceManager.addReactInstanceEventListener(listener)
                // The listener is added before creation is requested, so the first context is not
                // missed; creation is posted to the main looper, where React Native expects it to
                // start.
                Handler(Looper.getMainLooper()).post { reactInstanceManager.createReactContextInBackground() }
                authorizeReactContext()
            }
        }
    }

    private fun authorizeReactContext() {
        loginObservable()
            .switchMap {
                getIdentity().toObservable()
                    .onErrorResumeNext { _ -> Observable.empty() }
            }
            .switchMap { updateConfig(it) }
            .subscribe()
    }

    private fun loginObservable() = Observable.create<Unit>({ emitter ->
        authManager.onLoginSubscription().subscribe {
            emitter.onNext(Unit)
        }
    }, Emitter.BackpressureMode.NONE)

    private fun getIdentity(): Single<ReactIdentity> = Single.create { subscriber ->
        ApiServer.instance().getIdentity<UserIdentity>(
            { code, result, errors: ErrorList? ->
                if (code == 200 && errors == null) {
                    // The token is the value of the first response header named X-Token; a 200
                    // reply without that header still fails.
                    val token = result.headers?.find { it.name == "X-Token" }?.value
                    if (token != null) {
                        subscriber.onSuccess(ReactIdentity(token, result.data))
                    } else {
                        subscriber.onError(IllegalAccessException("No token to authorize react api"))
                    }
                } else {
                    subscriber.onError(IllegalAccessException("Failed to authorize react api"))
                }
            }
        ).inBackGround()
    }

    private fun updateConfig(identity: ReactIdentity): Observable<ReactContext> {
        // flatMapCompletable reruns both tasks for every context the subject emits and emits no
        // items itself; onErrorComplete lets one task fail without cancelling the other.
        return reactContextSubject.flatMapCompletable {
            Completable.merge(
                it.executeHeadlessTask("LoadConfig").onErrorComplete(),
                it.executeHeadlessTask("ActualizeIdentity", with(Arguments.createMap()) {
                    putString("token", identity.token)
                    putString("id", identity.userIdentity.id)
                    putString("email", identity.userIdentity.email)
                    // The identity is always sent as a non-demo token sign-in with an empty roles
                    // array.
                    putBoolean("demo", false)
                    putArray("roles", Arguments.createArray())
                    putString("authorizationMethod", "signin:token")
                    putString("authorizationAction", "signin")
                    this
                }).onErrorComplete())
        }
    }

    /**
     * Developer support is on only when the build type string equals debug.
     */
    override fun getUseDeveloperSupport(): Boolean = BuildConfig.BUILD_TYPE == "debug"

    override fun getJSMainModuleName(): String = "index"

    /**
     * ReactPackage here is the app's own subclass, which also replaces the status bar module.
     */
    override fun getPackages(): MutableList<com.facebook.react.ReactPackage> = mutableListOf(
        ReactPackage(),
        ReactNativeFirebaseAppPackage(),
        ReactNativeFirebaseAnalyticsPackage(),
        KeychainPackage(),
        ReactNativeLocalizationPackage(),
        FastImageViewPackage(),
        AutoGrowTextInputPackage(),
        ApplicationConfigurationPackage(),
        PreferencesPackage(),
        LinearGradientPackage(),
        NavigationPackage(),
        UserBalancePackage(),
        ExceptionsLoggerPackage()
    )

    override fun reactNativeHost(): ReactNativeHost = this
}
