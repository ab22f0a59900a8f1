package com.elmelin.anastasiadate.dispatch.notification;

import static com.elmelin.anastasiadate.TestSupport.logIn;
import static com.elmelin.anastasiadate.TestSupport.startStandIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.elmelin.anastasiadate.TestSupport;
import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.activities.AnastasiaDateBasicActivity;
import com.elmelin.anastasiadate.data.chat.ChatType;
import com.elmelin.anastasiadate.dispatch.chat.ChatHistory;
import com.elmelin.anastasiadate.stubs.StubApiServer;
import com.google.gson.JsonObject;
import com.welrotec.mdtlib.images.description.ImageFromUrl;
import com.welrotec.mdtlib.images.engine.ImageObtainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushNotificationsTest {
    /**
     * Stopped in tearDown, so every test builds its own server and data.
     */
    private StubApiServer _stub;
    private StubApiServer.Member _john;
    /**
     * The lady's id is sent as the sender-id extra of every push.
     */
    private long _anna;
    private Context _context;
    private ShadowNotificationManager _shown;

    @Before
    public void setUp() throws Exception {
        _stub = startStandIn();
        _john = _stub.addMember("john@example.com", "secret", "John");
        _anna = _stub.ladies.add("Anna", 30, "Kyiv", true, 5).id;
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 ARGB bitmap compressed to PNG gives real image bytes for her main photo. The
        // photo test expects width 8, and the online push's large icon comes from this photo.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        _stub.profiles.addPhoto(_anna, "main.png", "public", png.toByteArray());
        logIn("john@example.com", "secret");
        _context = DateApplication.getContext();
        _shown = shadowOf(_context.getSystemService(NotificationManager.class));
    }

    @After
    public void tearDown() {
        _stub.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Wraps TestSupport.await with a fixed count of 300 and a 100 ms step, so every wait in
        // this class uses the same limits.
        TestSupport.await(condition, 300, Duration.ofMillis(100));
    }

    /** Hands a push in as the system does; the notification it shows, or null. */
    private Notification push(String type, String text, String uri) throws InterruptedException {
        // setPackage limits the broadcast to this app's own receivers. The extras carry sender id,
        // type, a fixed title, text and uri, and the last two may be null.
        _context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(_context.getPackageName())
                .putExtra("sender-id", String.valueOf(_anna)).putExtra("type", type)
                .putExtra("title", "News").putExtra("text", text).putExtra("uri", uri));
        // Robolectric queues broadcasts, so the main looper must be idled before the receiver
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        // A common push with null text is expected to show nothing, so waiting for one would only
        // time out. For example, push("common", null, url) skips the wait and returns null. Every
        // other push waits for exactly one notification.
        if (text != null || !type.equals("common")) {
            await(() -> _shown.size() == 1);
        }
        return _shown.size() == 0 ? null : _shown.getAllNotifications().get(0);
    }

    private Activity open(Intent intent) {
        // An intent aimed at AnastasiaDateActivity builds that class; any other component is built
        // as AnastasiaDateBasicActivity.
        final Class<? extends Activity> host = intent.getComponent().getClassName().equals(AnastasiaDateActivity.class.getName())
                ? AnastasiaDateActivity.class : AnastasiaDateBasicActivity.class;
        return Robolectric.buildActivity(host, intent).setup().get();
    }

    private Activity tap(Notification notification) {
        // The intent saved in the notification's PendingIntent is what a tap would send.
        return open(shadowOf(notification.contentIntent).getSavedIntent());
    }

    /** The screen the given one opens next. */
    private Activity next(Activity from) throws InterruptedException {
        // The screen may start its successor later, so this waits using peek, which leaves the
        // intent in place. get then consumes it.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return open(shadowOf(from).getNextStartedActivity());
    }

    private List<JsonObject> annals(String kind) {
        // A kind with no reports yet gives an empty list, so size checks read 0.
        return _stub.pushes.annals.getOrDefault(kind, List.of());
    }

    @Test
    public void onlinePushShowsTheLadysNameAndPhoto() throws Exception {
        // This push has neither text nor uri, but push still waits for it because its type is not
        // common.
        final Notification notification = push("online", null, null);
        assertEquals("notifications", notification.getChannelId());
        assertEquals("Anna is online", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.getLargeIcon());
    }

    @Test
    public void chatPushOpensHerChat() throws Exception {
        final Notification notification = push("chat", "Hello", null);
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The chat type is null before the tap, which shows that following the tap is what sets
        // LIVE_CHAT.
        assertNull(ChatHistory.instance().getChatType(_anna));
        next(tap(notification));
        assertEquals(ChatType.LIVE_CHAT, ChatHistory.instance().getChatType(_anna));
    }

    @Test
    public void commonPushOpensItsDeepLink() throws Exception {
        final Activity root = next(tap(push("common", "A letter for you", _stub.loginLinks.create(_john))));
        assertNotNull(root.findViewById(R.id.left_view));
        await(() -> annals("push-clicks").size() == 1);
    }

    @Test
    public void pushWithoutTextShowsNothing() throws Exception {
        assertNull(push("common", null, "https://example.com"));
        assertEquals(0, annals("push-displays").size());
    }

    @Test
    public void displayingAndTappingAreTracked() throws Exception {
        final Notification notification = push("chat", "Hello", null);
        await(() -> annals("push-displays").size() == 1);
        // The display report carries the sender id taken from the push extras.
        assertEquals(_anna, annals("push-displays").get(0).get("sender-id").getAsLong());
        next(tap(notification));
        await(() -> annals("push-clicks").size() == 1);
    }

    @Test
    public void ladysPhotoLoadsWithTheAppsHeaders() throws Exception {
        final Bitmap[] photo = new Bitmap[1];
        // Fetches her photo by URL through the shared image loader. A one-element array lets the
        // callback lambda store the bitmap.
        ImageObtainer.instance().requestImage(new ImageFromUrl(_stub.url() + "/members/" + _anna + "/photos/main.png"),
                image -> photo[0] = image);
        await(() -> photo[0] != null);
        assertEquals(8, photo[0].getWidth());
    }
}
