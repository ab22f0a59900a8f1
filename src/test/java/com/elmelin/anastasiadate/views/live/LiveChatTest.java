/*
 * Exercises the live text chat and cam share screens under Robolectric against a stub server that
 * records chat lines, chat states and photos for one logged-in member and one online lady, Anna.
 * Before login, setUp points the app.stream system property at the stub's stream host. open builds
 * a chat screen through AnastasiaDateActivity and keeps its ActivityController in _host, so a test
 * can pause and resume that screen. Tests check sending text and a smiley, receiving a line that
 * gets marked read, busy and end chat, sharing and removing a photo, and cam share with and
 * without its feature.
 */
package com.elmelin.anastasiadate.views.live;

import static com.elmelin.anastasiadate.TestSupport.logIn;
import static com.elmelin.anastasiadate.TestSupport.startStandIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.elmelin.anastasiadate.TestSupport;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.chat.ChatType;
import com.elmelin.anastasiadate.dispatch.chat.ChatHistory;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.stubs.StubApiServer;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.views.live.camshare.CamShareViewController;
import com.elmelin.anastasiadate.views.live.text.LiveChatViewController;
import com.welrotec.mdtlib.views.interfaces.ViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {
    private StubApiServer _stub;
    private long _member;
    private long _anna;
    /**
     * Controller of the most recently opened screen; only the photo test uses it, to pause and
     * resume around the gallery result.
     */
    private ActivityController<AnastasiaDateActivity> _host;

    @Before
    public void setUp() throws Exception {
        _stub = startStandIn();
        _member = _stub.addMember("john@example.com", "secret", "John").id;
        _anna = _stub.ladies.add("Anna", 30, "Kyiv", true, 1).id;
        System.setProperty("app.stream", _stub.chats.streamHost());
        logIn("john@example.com", "secret");
    }

    @After
    public void tearDown() {
        _stub.stop();
    }

    private Activity open(ViewController controller) throws InterruptedException {
        final Activity from = Robolectric.setupActivity(Activity.class);
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, controller, from);
        _host = Robolectric.buildActivity(AnastasiaDateActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        final Activity screen = _host.get();
        final TextView name = screen.findViewById(R.id.list_item_name);
        // Waits until the screen shows Anna's name, or passes at once if the screen has no such
        // view.
        await(() -> name == null || "Anna".contentEquals(name.getText()));
        return screen;
    }

    /** Runs the main loop (its clock too: chat news is asked for every 3 s) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        TestSupport.await(condition, 500, Duration.ofMillis(100));
    }

    private static String log(Activity screen) {
        final StringBuilder lines = new StringBuilder();
        final ViewGroup log = screen.findViewById(R.id.chat_log);
        for (int i = 0; i < log.getChildCount(); i++) {
            // Each child of the chat log is read as a TextView, giving one line per message in
            // display order.
            lines.append(((TextView) log.getChildAt(i)).getText()).append('\n');
        }
        return lines.toString();
    }

    private static void say(Activity screen, String text) {
        ((TextView) screen.findViewById(R.id.chat_input)).setText(text);
        screen.findViewById(R.id.chat_send).performClick();
    }

    private static void choose(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    @Test
    public void openedChatSendsATextAndASmileyThatTheServerStores() throws Exception {
        _stub.addSmiley("wink", new byte[]{1});
        final Activity screen = open(new LiveChatViewController(_anna, new LinkedList()));
        // Opening the screen registers Anna's chat in ChatHistory as a live chat; the end-chat
        // test checks that this entry is cleared.
        assertEquals(ChatType.LIVE_CHAT, ChatHistory.instance().getChatType(_anna));

        say(screen, "Hello Anna");
        // Waiting for the first stored line before sending the smiley fixes the order the stub
        // records.
        await(() -> _stub.chats.lines(_member, _anna).size() == 1);
        screen.findViewById(R.id.chat_smileys).performClick();
        // The smiley grid is the first child of the smileys frame; it fills from the one smiley
        // added to the stub.
        final GridView smileys = (GridView) ((ViewGroup) screen.findViewById(R.id.smileys_frame_view)).getChildAt(0);
        await(() -> smileys.getCount() == 1);
        smileys.performItemClick(null, 0, 0);
        await(() -> _stub.chats.lines(_member, _anna).size() == 2);
        // The smiley is stored as its name between colons, after the text line.
        assertEquals(List.of("member: Hello Anna", "member: :wink:"), _stub.chats.lines(_member, _anna));
    }

    @Test
    public void ladysReplyAppearsAndIsMarkedRead() throws Exception {
        final Activity screen = open(new LiveChatViewController(_anna, new LinkedList()));
        // The line is injected on the stub; the screen shows it as Anna: Hi John, and the stub
        // then records the line as read.
        _stub.chats.ladySays(_member, _anna, "Hi John", null);
        await(() -> log(screen).equals("Anna: Hi John\n"));
        await(() -> _stub.chats.lines(_member, _anna).equals(List.of("lady: Hi John (read)")));
    }

    @Test
    public void busyPausesTheChatAndEndChatEndsIt() throws Exception {
        final Activity screen = open(new LiveChatViewController(_anna, new LinkedList()));
        screen.findViewById(R.id.icon_options).performClick();
        // Option 0 sets the stub's chat state to busy and closes the screen.
        choose(0);
        await(() -> _stub.chats.state(_member, _anna).equals("busy"));
        assertTrue(screen.isFinishing());

        // The chat is reopened after busy. End chat sets the state to ended, closes the screen and
        // removes Anna from ChatHistory.
        final Activity again = open(new LiveChatViewController(_anna, new LinkedList()));
        again.findViewById(R.id.end_chat).performClick();
        await(() -> _stub.chats.state(_member, _anna).equals("ended") && again.isFinishing());
        assertNull(ChatHistory.instance().getChatType(_anna));
    }

    @Test
    public void photoSentIntoTheChatIsListedAndRemoved() throws Exception {
        _stub.configuration().addProperty("photo-sharing-available", true);
        final Activity from = Robolectric.setupActivity(Activity.class);
        // The root screen is opened first, and the wait below holds until ConfigurationManager
        // reports photo sharing, before the chat's options are built.
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new RootViewController(), from);
        Robolectric.buildActivity(AnastasiaDateActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        await(() -> ConfigurationManager.instance().isPhotoSharingAvailable());
        final Activity screen = open(new LiveChatViewController(_anna, new LinkedList()));
        screen.findViewById(R.id.icon_options).performClick();
        assertEquals(screen.getString(R.string.chat_send_photo),
                ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getItemAtPosition(0));
        choose(0);
        // The second choose picks item 1 of the dialog opened by the first; the resulting start
        // for result is the gallery pick used below.
        choose(1);
        final ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        final Uri photo = Uri.parse("content://gallery/1");
        // The content URI is backed by one byte, so reading the chosen photo yields data.
        shadowOf(screen.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{7}));
        // The result is delivered between pause and resume, in the order an activity sees when
        // another activity returns to it.
        _host.pause();
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        _host.resume();

        // The photo strip is the first child of the attaches slider. One item there, together with
        // one photo on the stub, shows the photo was sent.
        final ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.attaches_slider)).getChildAt(0);
        await(() -> strip.getChildCount() == 1);
        assertEquals(1, _stub.chats.photos(_member, _anna).size());
        strip.getChildAt(0).findViewById(R.id.remove).performClick();
        // Removing the item deletes the photo on the stub as well as from the strip.
        await(() -> _stub.chats.photos(_member, _anna).isEmpty() && strip.getChildCount() == 0);
    }

    @Test
    public void camShareStartsTheStreamWithTheChatBeside() throws Exception {
        // With the feature on and Anna's stream started, the video holder ends up with a single
        // playing VideoView.
        _stub.profile.setFeature("cam-share", true);
        _stub.chats.startStream(_anna);
        final Activity screen = open(new CamShareViewController(_anna, new LinkedList()));
        final ViewGroup video = screen.findViewById(R.id.camshare_video_holder);
        await(() -> video.getChildCount() == 1 && video.getChildAt(0) instanceof VideoView);
        assertTrue(((VideoView) video.getChildAt(0)).isPlaying());

        // The chat beside the video sends and receives the same way as the text chat.
        say(screen, "I see you");
        await(() -> _stub.chats.lines(_member, _anna).size() == 1);
        _stub.chats.ladySays(_member, _anna, "Hello there", null);
        await(() -> log(screen).contains("Anna: Hello there"));
    }

    @Test
    public void camShareSaysUnavailableWhenTheFeatureIsOff() throws Exception {
        // The same stream is started, but the cam-share feature is never set, so the screen shows
        // its unavailable message.
        _stub.chats.startStream(_anna);
        final Activity screen = open(new CamShareViewController(_anna, new LinkedList()));
        await(() -> screen.findViewById(R.id.cam_share_message) != null);
        assertEquals(screen.getString(R.string.cam_share_unavailable),
                ((TextView) screen.findViewById(R.id.cam_share_message)).getText().toString());
    }
}
