package com.elmelin.anastasiadate.views.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import com.elmelin.anastasiadate.data.chat.ChatType;
import com.elmelin.anastasiadate.dispatch.chat.ChatHistory;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.views.live.text.LiveChatViewController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import java.io.ByteArrayInputStream;
import static org.junit.Assert.assertNull;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.stubs.StubApiServer;
import com.elmelin.anastasiadate.views.live.camshare.CamShareViewController;
import com.welrotec.mdtlib.views.interfaces.ViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {
    private StubApiServer _stub;
    private long _member;

    @Before
    public void setUp() throws Exception {
        _stub = new StubApiServer().start();
        _member = _stub.addMember("john@example.com", "secret", "John").id;
        for (String name : new String[]{"_initialized", "_sharedInstance"}) {
            final Field field = ApiServer.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("_initialized") ? false : null);
        }
        System.setProperty("app.stream", _stub.chats.streamHost());
        AuthManager.instance().login("john@example.com", "secret", (code, data, errors) -> {
        });
        await(() -> AuthManager.instance().loggedIn());
    }

    @After
    public void tearDown() {
        _stub.stop();
    }

    private static Activity open(ViewController controller) {
        final Activity from = Robolectric.setupActivity(Activity.class);
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, controller, from);
        return Robolectric.buildActivity(AnastasiaDateActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String log(Activity screen) {
        final StringBuilder lines = new StringBuilder();
        final ViewGroup log = screen.findViewById(R.id.chat_log);
        for (int i = 0; i < log.getChildCount(); i++) {
            lines.append(((TextView) log.getChildAt(i)).getText()).append('\n');
        }
        return lines.toString();
    }

    private static void say(Activity screen, String text) {
        ((TextView) screen.findViewById(R.id.chat_input)).setText(text);
        screen.findViewById(R.id.chat_send).performClick();
    }

    @Test
    public void openedChatSendsATextAndASmileyThatTheServerStores() throws Exception {
//TMP
        _stub.addSmiley("wink", new byte[]{1});
        final Activity screen = open(new LiveChatViewController(1, new LinkedList()));
//TMP await(() -> "Anna".contentEquals(((TextView) screen.findViewById(R.id.list_item_name)).getText()));
        assertEquals(ChatType.LIVE_CHAT, ChatHistory.instance().getChatType(1));

        say(screen, "Hello Anna");
        await(() -> _stub.chats.lines(_member, 1).size() == 1);
        screen.findViewById(R.id.chat_smileys).performClick();
        final GridView smileys = (GridView) ((ViewGroup) screen.findViewById(R.id.smileys_frame_view)).getChildAt(0);
        await(() -> smileys.getCount() == 1);
        smileys.performItemClick(null, 0, 0);
        await(() -> _stub.chats.lines(_member, 1).size() == 2);
        assertEquals(List.of("member: Hello Anna", "member: :wink:"), _stub.chats.lines(_member, 1));
        assertEquals("Me: Hello Anna\nMe: :wink:\n", log(screen));
    }

    @Test
    public void ladysReplyAppearsAndIsMarkedRead() throws Exception {
        final Activity screen = open(new LiveChatViewController(2, new LinkedList()));
        _stub.chats.ladySays(_member, 2, "Hi John", null);
        await(() -> log(screen).endsWith(": Hi John\n"));
        await(() -> _stub.chats.lines(_member, 2).equals(List.of("lady: Hi John (read)")));
    }

    @Test
    public void busyPausesTheChatAndEndChatEndsIt() throws Exception {
        final Activity screen = open(new LiveChatViewController(3, new LinkedList()));
        screen.findViewById(R.id.icon_options).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        await(() -> _stub.chats.state(_member, 3).equals("busy"));
        assertTrue(screen.isFinishing());

        final Activity again = open(new LiveChatViewController(3, new LinkedList()));
        again.findViewById(R.id.end_chat).performClick();
        await(() -> _stub.chats.state(_member, 3).equals("ended") && again.isFinishing());
        assertNull(ChatHistory.instance().getChatType(3));
    }

    @Test
    public void photoSentIntoTheChatIsListedAndRemoved() throws Exception {
        _stub.configuration().addProperty("photo-sharing-available", true);
        ApiServer.instance().getApplicationConfiguration((code, configuration, errors) ->
                ConfigurationManager.instance().updateConfiguration(configuration)).inForeGround();
        await(() -> ConfigurationManager.instance().isPhotoSharingAvailable());
        final Activity screen = open(new LiveChatViewController(4, new LinkedList()));
        screen.findViewById(R.id.icon_options).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        final ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        final Uri photo = Uri.parse("content://gallery/1");
        shadowOf(screen.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{7, 7}));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        final ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.attaches_slider)).getChildAt(0);
        await(() -> strip.getChildCount() == 1);
        assertEquals(1, _stub.chats.photos(_member, 4).size());
        strip.getChildAt(0).findViewById(R.id.remove).performClick();
        await(() -> _stub.chats.photos(_member, 4).isEmpty() && strip.getChildCount() == 0);
    }

    @Test
    public void camShareStartsTheStreamWithTheChatBeside() throws Exception {
        _stub.profile.setFeature("cam-share", true);
        _stub.chats.startStream(7);
        final Activity screen = open(new CamShareViewController(7, new LinkedList()));
        final ViewGroup video = screen.findViewById(R.id.camshare_video_holder);
        await(() -> video.getChildCount() == 1 && video.getChildAt(0) instanceof VideoView);
        assertTrue(((VideoView) video.getChildAt(0)).isPlaying());

        say(screen, "I see you");
        await(() -> _stub.chats.lines(_member, 7).size() == 1);
        _stub.chats.ladySays(_member, 7, "Hello there", null);
        await(() -> log(screen).contains(": Hello there"));
        assertEquals(List.of("member: I see you", "lady: Hello there (read)"), _stub.chats.lines(_member, 7));
    }

    @Test
    public void camShareSaysUnavailableWhenTheFeatureIsOff() throws Exception {
        _stub.profile.setFeature("cam-share", false);
        _stub.chats.startStream(8);
        final Activity screen = open(new CamShareViewController(8, new LinkedList()));
        await(() -> screen.findViewById(R.id.cam_share_message) != null);
        assertEquals(screen.getString(R.string.cam_share_unavailable),
                ((TextView) screen.findViewById(R.id.cam_share_message)).getText().toString());
    }
}
