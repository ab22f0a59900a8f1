/*
 * Combines two sources. A private SharedPreferences file holds the key of the chosen server, which
 * is resolved back through the environment set. An in-memory application configuration, swapped in
 * whole by updateConfiguration, is what the feature getters read. This class keeps the
 * configuration only in memory, so until updateConfiguration runs in a process the getters read
 * the defaults.
 */
package com.elmelin.anastasiadate.dispatch.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.data.ApplicationConfiguration;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.server.EnvironmentEndpointsSet;
import com.elmelin.anastasiadate.dispatch.server.RemoteServer;

import java.util.Locale;

/**
 * The saved server choice and the flags of the server's application configuration (all off until
 * a configuration is given).
 */
public class ConfigurationManager {
    /**
     * The preference key under which updateServer stores the server's key.
     */
    private static final String SERVER = "server";

    private final SharedPreferences _preferences;
    private final EnvironmentEndpointsSet _environments;
    /**
     * Volatile, so a configuration swapped in on one thread is seen by getters on others; each
     * getter reads the reference once.
     */
    private volatile ApplicationConfiguration _configuration = new ApplicationConfiguration();

    public ConfigurationManager(Context context, EnvironmentEndpointsSet environments) {
        _preferences = context.getSharedPreferences("configuration", Context.MODE_PRIVATE);
        _environments = environments;
    }

    public static ConfigurationManager instance() {
        return SharedDomains.getDomain(DateApplication.getContext()).getService(ConfigurationManager.class);
    }

    /**
     * The saved server, or null when none is saved or its environment is no longer set.
     */
    public RemoteServer savedServerType() {
        final String key = _preferences.getString(SERVER, null);
        return key == null ? null : _environments.type(key);
    }

    public void updateServer(RemoteServer server) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // savedServerType sees the change immediately.
        _preferences.edit().putString(SERVER, server.key()).apply();
    }

    public void updateConfiguration(ApplicationConfiguration configuration) {
        _configuration = configuration;
    }

    /**
     * The language the server's dictionaries and smileys are asked in.
     */
    public String language() {
        // Read from the default locale on every call, so a locale change takes effect at the next
        // request; a German locale, for example, gives "de".
        return Locale.getDefault().getLanguage();
    }

    public boolean imageTransformationOnServerEnabled() {
        return _configuration.imageTransformationOnServer();
    }

    public boolean isDirectCallFeatureEnabled() {
        return _configuration.directCallEnabled();
    }

    public boolean isPhotoSharingAvailable() {
        return _configuration.photoSharingAvailable();
    }

    public long chatPhotoPrice() {
        return _configuration.chatPhotoPrice();
    }

    public boolean apiConfigurationEnabled() {
        return _configuration.apiConfigurationEnabled();
    }
}
