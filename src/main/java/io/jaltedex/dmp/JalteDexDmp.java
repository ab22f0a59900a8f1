/*
 * A process-wide tracker that gathers device, app and session details and posts them as JSON
 * events to an HTTP endpoint. Tracking runs only after startTracking: it records the Application,
 * registers the lifecycle handler, opens the preferences, fills staticInfo, then in the background
 * looks up the advertising id and sends the first "views" event. trackAction merges a copy of
 * staticInfo, per-event values from prepareCommonInfo and the caller's params, then posts them on
 * a background thread. The lifecycle handler sends "views" when the app comes back to the
 * foreground and "acquaintances" with the time spent when it leaves.
 */
package io.jaltedex.dmp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.io.FileFilter;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class JalteDexDmp {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile JalteDexDmp instance;

    private Application application;
    private ApplicationLifecycleHandler lifecycleHandler;
    private SharedPreferences sharedPreferences;
    /**
     * Base for the "duration" of the "acquaintances" event; it is reset whenever the app returns
     * to the foreground.
     */
    private long startTime = new Date().getTime();

    /**
     * Gate read by trackAction: true from startTracking until stopTracking, and events sent while
     * false are dropped.
     */
    private boolean enabled;
    /**
     * Values that stay the same between events and are copied into every one; the background
     * advertising id lookup, setEmail and prepareCommonInfo lock on this map.
     */
    private final HashMap staticInfo = new HashMap();

    /**
     * The instance is read once into a local and the lock is taken only while it is null; the
     * second check inside the lock keeps two racing threads from building two instances.
     */
    public static JalteDexDmp getInstance() {
        JalteDexDmp local = instance;
        if (local == null) {
            synchronized (JalteDexDmp.class) {
                local = instance;
                if (local == null) {
                    instance = local = new JalteDexDmp();
                }
            }
        }
        return local;
    }

    /**
     * Fills only the fields that need no Context; the rest come from startTracking.
     */
    private JalteDexDmp() {
        staticInfo.put("device", Helper.getDeviceName());
        staticInfo.put("os", Helper.getOs());
        staticInfo.put("cpu", Helper.getCpuCores());
    }

    /**
     * Reuses the stored id while the last tick is under 12 minutes (720000 ms) old, e.g. 5 minutes
     * keeps it and 13 minutes makes a new lowercase UUID, which is saved with a fresh tick;
     * returns null before startTracking has opened the preferences.
     */
    private String getCurrentSession() {
        if (sharedPreferences == null) {
            return null;
        }

        String current = sharedPreferences.getString("session-id", null);
        if (current != null) {
            long lastTimeStamp = sharedPreferences.getLong("session-tick", 0);
            if (lastTimeStamp != 0 && (new Date().getTime() - lastTimeStamp) < 12 * 60 * 1000) {
                return current;
            }
        }

        current = UUID.randomUUID().toString().toLowerCase();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("session-id", current);
        editor.putLong("session-tick", new Date().getTime());
        editor.apply();
        return current;
    }

    /**
     * A repeated call with the same Application does nothing, and a different one stops the old
     * tracking first; the preferences, once opened, are kept for later restarts.
     */
    public void startTracking(Application app) {
        if (enabled) {
            if (application == app) {
                return;
            } else {
                stopTracking();
            }
        }

        enabled = true;
        application = app;
        lifecycleHandler = new ApplicationLifecycleHandler(this, app);
        if (sharedPreferences == null) {
            sharedPreferences = app.getSharedPreferences("com.jaltedex.dmp", Context.MODE_PRIVATE);
        }

        // A null size leaves screenx and screeny unset, so the pagex and pagey fallback in
        // prepareCommonInfo then puts null.
        int[] size = Helper.getScreenSize(app);
        if (size != null) {
            staticInfo.put("screenx", size[0]);
            staticInfo.put("screeny", size[1]);
        }

        staticInfo.put("appid", app.getPackageName());

        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            staticInfo.put("appv", info.versionName);
            staticInfo.put("appvc", Integer.toString(info.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        staticInfo.put("uid", Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        // A pid already set by setEmail in this process wins; otherwise the one stored by an
        // earlier run is restored.
        if (!staticInfo.containsKey("pid")) {
            String pid = sharedPreferences.getString("pid", null);
            if (pid != null) {
                staticInfo.put("pid", pid);
            }
        }

        // The advertising id lookup blocks, so it runs off the calling thread; if it fails the
        // error is printed and the first event is still sent without "gaid".
        AsyncTask.execute(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(app);
                if (info != null) {
                    String aaid = info.getId();
                    if (aaid != null) {
                        synchronized (staticInfo) {
                            staticInfo.put("gaid", aaid);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag is written before the send, so "install" goes out only on the first start
            // with these preferences, even if that request fails.
            if (!this.sharedPreferences.getBoolean("launched-before", false)) {
                SharedPreferences.Editor editor = this.sharedPreferences.edit();
                editor.putBoolean("launched-before", true);
                editor.apply();
                HashMap params = new HashMap();
                params.put("event", "install");
                trackAction("views", params);
            } else {
                trackAction("views");
            }
        });
    }

    /**
     * Only the callbacks and the Application are dropped; the preferences and staticInfo stay, so
     * a later startTracking reuses them.
     */
    public void stopTracking() {
        if (!enabled) {
            return;
        }

        enabled = false;
        if (lifecycleHandler != null) {
            lifecycleHandler.dispose();
            lifecycleHandler = null;
        }
        application = null;
    }

    public void setEmail(String email) {
        String[] parts = email.split("@");
        String domain = parts.length > 1 ? "@" + parts[1] : "";
        String hash = Helper.getSha256Hash(email);

        String pid;
        if (hash != null) {
            pid = "email:" + hash + domain;
        } else {
            pid = "email:" + email;
        }

        synchronized (staticInfo) {
            staticInfo.put("pid", pid);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pid", pid);
        editor.apply();
    }

    /**
     * The pid is stored first so that the "signup" event already carries it.
     */
    public void trackRegistration(String email) {
        setEmail(email);
        HashMap params = new HashMap();
        params.put("event", "signup");
        trackAction("pids", params);
    }

    /**
     * Sends purchase.actionField.id (the order id, or "unknown" when null or empty) and a one-item
     * purchase.products list whose price is the revenue as text, e.g. 9.99 becomes "9.99";
     * currencyCode must not be null because it is upper-cased.
     */
    public void trackPurchase(String productId, String orderId, double revenue, String currencyCode) {
        HashMap params = new HashMap();
        HashMap purchase = new HashMap();
        HashMap actionField = new HashMap();
        actionField.put("id", (orderId == null || orderId.isEmpty()) ? "unknown" : orderId);
        purchase.put("actionField", actionField);

        List products = new ArrayList();
        HashMap product = new HashMap();
        product.put("id", productId);
        product.put("price", Double.valueOf(revenue).toString());
        products.add(product);
        purchase.put("products", products);

        params.put("purchase", purchase);
        params.put("currencyCode", currencyCode.toUpperCase());
        trackAction("ecommerce.purchase", params);
    }

    public void trackAction(String name) {
        trackAction(name, null);
    }

    /**
     * Caller params are put after the common values, so a key of the same name replaces the common
     * one; the event is assembled on the calling thread, so it reflects the state at the moment of
     * the call.
     */
    public void trackAction(String name, HashMap params) {
        if (!enabled) {
            return;
        }

        HashMap eventData = new HashMap(prepareCommonInfo());
        // The tick is stored after prepareCommonInfo reads the session, so a session idle for 12
        // minutes or more gets a new id.
        tickSession();
        if (params != null) {
            for (Object key : params.keySet()) {
                eventData.put(key, params.get(key));
            }
        }

        // The JSON conversion happens here, before the background task, so the body is fixed
        // before the request starts.
        JSONObject obj = new JSONObject(eventData);

        AsyncTask.execute(() -> {
            HttpURLConnection con = null;
            try {
                // The setting "app.dmp" may point the sends at another base address.
                URL url = new URL(System.getProperty("app.dmp", "https://data.dmp-service.example") + "/actions/" + name);
                con = (HttpURLConnection)url.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json");
                // Only the connect timeout is set here, at 60 seconds.
                con.setConnectTimeout(60000);
                con.setDoOutput(true);

                try (PrintWriter pw = new PrintWriter(con.getOutputStream())) {
                    pw.print(obj.toString());
                }

                // Reading the response code makes the request complete; the code itself is ignored
                // and failures are only printed.
                con.getResponseCode();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        });
    }

    /**
     * Marks the session as active now, which restarts the 12-minute window checked in
     * getCurrentSession.
     */
    private void tickSession() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("session-tick", new Date().getTime());
        editor.apply();
    }

    /**
     * Copies staticInfo under its lock, then adds the session id, the local time in milliseconds,
     * the zone offset and the language; fields that need a Context are added only while an
     * Application is set.
     */
    private HashMap prepareCommonInfo() {
        HashMap params;
        synchronized (staticInfo) {
            params = new HashMap(staticInfo);
        }
        String currentSession = getCurrentSession();
        if (currentSession != null) {
            params.put("session", currentSession);
        }
        params.put("localtime", new Date().getTime());
        // The offset is turned from milliseconds to minutes, e.g. UTC+2 gives 7200000 / 1000 / 60
        // = 120.
        params.put("timeoffset", (TimeZone.getDefault().getOffset(new Date().getTime()) / 1000) / 60);
        params.put("language", Locale.getDefault().getLanguage());

        Context app = application;

        if (application != null) {
            try {
                ConnectivityManager connMgr = (ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connMgr != null) {
                    NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
                    if (activeNetwork != null) {
                        switch (activeNetwork.getType()) {
                            case ConnectivityManager.TYPE_WIFI:
                                params.put("connectiontype", "wifi");
                                break;
                            case ConnectivityManager.TYPE_MOBILE:
                                params.put("connectiontype", "cellular");
                                break;
                            case ConnectivityManager.TYPE_ETHERNET:
                                params.put("connectiontype", "ethernet");
                                break;
                            case ConnectivityManager.TYPE_BLUETOOTH:
                                params.put("connectiontype", "bluetooth");
                                break;
                            default:
                                params.put("connectiontype", "other");
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                TelephonyManager telephonyManager = (TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    String operatorName = telephonyManager.getNetworkOperatorName();
                    if (operatorName != null && !operatorName.isEmpty()) {
                        params.put("carrier", operatorName);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Registering a null receiver for this action only returns the last battery broadcast;
            // nothing stays registered.
            Intent batteryStatus = app.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryStatus != null) {
                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
                params.put("charging", isCharging);

                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Gives a fraction, not a percentage, e.g. level 45 of scale 100 gives 0.45.
                float batteryPct = (float)level / scale;
                params.put("battery", batteryPct);
            }

            // Any value other than portrait, including an undefined orientation, is sent as
            // "landscape".
            params.put("orientation", (app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? "portrait" : "landscape");
        }

        // The page size comes from the root view of the activity last seen starting; widths or
        // heights of 0, as before layout, are skipped so the screen size is used.
        if (lifecycleHandler != null && lifecycleHandler.currentActivity != null) {
            Window window = lifecycleHandler.currentActivity.getWindow();
            if (window != null) {
                View view = window.getDecorView().getRootView();
                if (view != null) {
                    if (view.getWidth() != 0) {
                        params.put("pagex", view.getWidth());
                    }
                    if (view.getHeight() != 0) {
                        params.put("pagey", view.getHeight());
                    }
                }
            }
        }

        if (params.get("pagex") == null) {
            params.put("pagex", params.get("screenx"));
        }

        if (params.get("pagey") == null) {
            params.put("pagey", params.get("screeny"));
        }
        return params;
    }

    /**
     * Counts started activities to tell when the whole app enters or leaves the foreground; it
     * registers itself on construction and must be disposed to stop the callbacks.
     */
    private static class ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks {
        private Activity currentActivity;
        private final JalteDexDmp dmp;
        private final Application application;

        /**
         * Number of activities started and not yet stopped.
         */
        private int activityReferences = 0;
        /**
         * Whether the last stopped activity was stopping for a configuration change such as a
         * rotation.
         */
        private boolean isActivityChangingConfigurations = false;
        private boolean applicationInBackground = false;

        ApplicationLifecycleHandler(JalteDexDmp dmp, Application application) {
            this.dmp = dmp;
            this.application = application;
            application.registerActivityLifecycleCallbacks(this);
        }

        void dispose() {
            application.unregisterActivityLifecycleCallbacks(this);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        /**
         * A count going from 0 to 1 after the app was marked as in the background counts as a
         * return: startTime is reset and "views" is sent. The flag starts false, so the first
         * activity start sends nothing; startTracking has already sent the first "views".
         */
        @Override
        public void onActivityStarted(Activity activity) {
            currentActivity = activity;
            if (++activityReferences == 1 && !isActivityChangingConfigurations) {
                if (applicationInBackground) {
                    applicationInBackground = false;
                    dmp.startTime = new Date().getTime();
                    dmp.trackAction("views");
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (currentActivity == activity) {
                currentActivity = null;
            }

            // A stop caused by a configuration change is followed by a new start, so it is not
            // treated as leaving the app.
            isActivityChangingConfigurations = activity.isChangingConfigurations();
            // Clamped at zero so that a stop for an activity started before this handler was
            // registered cannot push the count negative.
            activityReferences = Math.max(activityReferences - 1, 0);
            if (activityReferences == 0 && !isActivityChangingConfigurations && !applicationInBackground) {
                applicationInBackground = true;

                HashMap params = new HashMap();
                // Time spent in the foreground in seconds, e.g. 90500 ms gives 90.5.
                params.put("duration", (double) (new Date().getTime() - dmp.startTime) / 1000.0);
                dmp.trackAction("acquaintances", params);
            }
        }
    }

    private static abstract class Helper {
        /**
         * Keeps the manufacturer from appearing twice when the model name already starts with it.
         */
        static String getDeviceName() {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            return model.startsWith(manufacturer) ? model : manufacturer + " " + model;
        }

        static String getOs() {
            return "Android SDK " + Build.VERSION.SDK_INT;
        }

        /**
         * Counts the "cpu" plus digits entries in the system CPU directory and returns the larger
         * of that count and the runtime's processor count; on any error only the runtime's count
         * is used.
         */
        static int getCpuCores() {
            try {
                class CpuFilter implements FileFilter {
                    @Override
                    public boolean accept(File pathname) {
                        return Pattern.matches("cpu[0-9]+", pathname.getName());
                    }
                }
                File dir = new File("/sys/devices/system/cpu/");
                File[] files = dir.listFiles(new CpuFilter());
                return Math.max(files != null ? files.length : 0, Runtime.getRuntime().availableProcessors());
            } catch(Exception e) {
                return Runtime.getRuntime().availableProcessors();
            }
        }

        static String getSha256Hash(String input) {
            try {
                final MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.reset();
                byte[] hashedBytes = digest.digest(input.getBytes());

                BigInteger bi = new BigInteger(1, hashedBytes);
                // The width is twice the byte count, "%064X" for 32 bytes, so leading zero bytes
                // stay as zero digits before the result is lower-cased.
                return String.format("%0" + (hashedBytes.length << 1) + "X", bi).toLowerCase();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Returns the full display size as width and height, or null when there is no window
         * manager.
         */
        static int[] getScreenSize(Context context) {
            int orientation = context.getResources().getConfiguration().orientation;
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return null;
            }

            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            int width = point.x;
            int height = point.y;
            // In portrait the real size is kept; otherwise the values are swapped, e.g. a 2400 by
            // 1080 landscape size becomes [1080, 2400], so the size reads as in portrait.
            return new int[] { orientation == Configuration.ORIENTATION_PORTRAIT ? width : height, orientation == Configuration.ORIENTATION_PORTRAIT ? height : width };
        }
    }
}
