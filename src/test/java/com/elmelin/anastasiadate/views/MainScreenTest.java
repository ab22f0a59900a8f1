package com.elmelin.anastasiadate.views;

import static com.elmelin.anastasiadate.TestSupport.startStandIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.elmelin.anastasiadate.TestSupport;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.activities.AnastasiaDateBasicActivity;
import com.elmelin.anastasiadate.data.chat.ChatType;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.data.member.Member;
import com.elmelin.anastasiadate.dispatch.chat.ChatHistory;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.stubs.StubApiServer;
import com.elmelin.anastasiadate.stubs.StubLetters;
import com.elmelin.anastasiadate.utils.notifications.RedirectedNotification;
import com.elmelin.anastasiadate.views.client.profile.ClientProfileViewController;
import com.elmelin.anastasiadate.views.correspondence.details.DetailedLetterViewController;
import com.elmelin.anastasiadate.views.ladies.SearchSettingsViewController;
import com.elmelin.anastasiadate.views.live.text.LiveChatViewController;
import com.elmelin.anastasiadate.views.preferences.PreferencesViewController;
import com.elmelin.anastasiadate.views.profile.ProfileViewController;
import com.elmelin.anastasiadate.views.purchase.PurchaseViewController;
import com.elmelin.anastasiadate.widget.navigation.side.SideMenuTabType;
import com.welrotec.mdtlib.views.ViewControllerLifecycle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Shared launcher intent; each launch builds a new activity from it.
     */
    private static final Intent MAIN = new Intent(Intent.ACTION_MAIN);
    private StubApiServer _stub;
    private StubApiServer.Member _anna;
    private long _olga;

    @Before
    public void setUp() throws Exception {
        _stub = startStandIn();
        _anna = _stub.addMember("anna@example.com", "secret", "Anna");
        _stub.profile.profile(_anna).emailConfirmed = true;
        _olga = _stub.ladies.add("Olga", 27, "Kyiv", true, 9).id;
        _stub.ladies.add("Irina", 31, "Odesa", true, 7);
        _stub.ladies.add("Maria", 24, "Lviv", false, 8);
    }

    @After
    public void tearDown() {
        _stub.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        TestSupport.await(condition, 500, Duration.ofMillis(10));
    }

    /** The screen the activity opens next. */
    private static Activity next(Activity from) throws InterruptedException {
        // Peeks so the wait does not consume the intent the next line takes.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        // Started screens do not run on their own; each one is built from its intent here.
        return Robolectric.buildActivity(AnastasiaDateActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Logs the member in from the join screen's login; returns the screen that opens next. */
    private static Activity logInOnScreen(Activity join, String email) throws InterruptedException {
        // The join screen's login button opens a separate login screen.
        join.findViewById(R.id.login).performClick();
        final Activity login = next(join);
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.login).performClick();
        return next(login);
    }

    private static Activity launch(Intent intent) throws InterruptedException {
        // The launcher only forwards; the returned activity is the screen it opens.
        return next(Robolectric.buildActivity(AnastasiaDateBasicActivity.class, intent).setup().get());
    }

    private static Object nextController(Activity from) {
        // The started screen's controller travels in the intent's "view_controller" extra.
        return shadowOf(from).getNextStartedActivity().getSerializableExtra("view_controller");
    }

    /** Draws the frames that move a drawer (the host doesn't draw by itself). */
    private static void frames(Activity activity) {
        // A 1x1 bitmap is enough; drawing only needs to step the drawer's animation.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 40 frames of 16 ms advance the clock 640 ms, giving the drawer time to finish.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private static void logIn() throws InterruptedException {
        TestSupport.logIn("anna@example.com", "secret");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View tab(Activity root, SideMenuTabType type) {
        // Menu tabs are found by their type tag inside the left menu.
        return root.findViewById(R.id.left_view).findViewWithTag(type);
    }

    private static void clickFirst(View holder, Class<?> type) throws InterruptedException {
        final ListView list = holder.findViewById(R.id.list_view);
        // Waits for more than two rows; rows of other types come before the wanted one and are
        // skipped.
        await(() -> list.getCount() > 2);
        int row = 0;
        while (!type.isInstance(list.getItemAtPosition(row))) {
            row++;
        }
        list.performItemClick(null, row, 0);
    }

    @Test
    public void firstStartShowsJoinAndJoiningOpensTheMainScreenWithTheMember() throws Exception {
        final Activity join = launch(MAIN);
        ((TextView) join.findViewById(R.id.email)).setText("kate@example.com");
        ((TextView) join.findViewById(R.id.first_name)).setText("Kate");
        ((TextView) join.findViewById(R.id.password)).setText("pw");
        join.findViewById(R.id.join_free).performClick();
        final View profile = tab(next(join), SideMenuTabType.Profile);
        assertEquals("Kate", text(profile, R.id.name));
        // The client id line is the string resource formatted with the new member's id.
        assertEquals(join.getString(R.string.client_id, AuthManager.instance().currentUser().id()), text(profile, R.id.client_id));
    }

    @Test
    public void joinOffersTheServerSettingsAsTheConfigurationSaysAndTheLoginUsesTheChosenServer() throws Exception {
        final StubApiServer staging = new StubApiServer().start();
        System.setProperty(StubApiServer.SETTING, _stub.url());
        System.setProperty("app.server.staging", staging.url());
        try {
            staging.addMember("vera@example.com", "secret", "Vera");
            // The default server's configuration turns the server settings on for the join screen.
            _stub.configuration().addProperty("api-configuration-enabled", true);
            final Activity join = launch(MAIN);
            final View preferences = join.findViewById(R.id.preferences);
            // The button appears only once that configuration has arrived.
            await(preferences::isShown);
            preferences.performClick();
            final ListView list = next(join).findViewById(R.id.environments);
            @SuppressWarnings("unchecked")
            final int position = ((ArrayAdapter<String>) list.getAdapter()).getPosition("staging");
            list.performItemClick(null, position, position);

            // They were offered until the chosen server's configuration, which doesn't enable them, comes.
            final View hidden = launch(MAIN).findViewById(R.id.preferences);
            await(() -> !hidden.isShown());

            // The member exists only on staging, so this name proves the login went to the chosen
            // server.
            assertEquals("Vera", text(tab(logInOnScreen(join, "vera@example.com"), SideMenuTabType.Profile), R.id.name));
        } finally {
            // Runs even when an assertion fails, so the staging server and its property do not
            // outlive the test.
            staging.stop();
            System.clearProperty("app.server.staging");
        }
    }

    @Test
    public void loggingInOpensTheMainScreenAndALaterStartGoesStraightThereWithThePhoto() throws Exception {
        final Activity join = launch(MAIN);
        assertEquals("Anna", text(tab(logInOnScreen(join, "anna@example.com"), SideMenuTabType.Profile), R.id.name));

        final boolean[] uploaded = new boolean[1];
        // A one-byte upload; the later start must show it as the profile photo.
        ApiServer.instance().uploadPhoto(new ByteArrayInputStream(new byte[]{1}), "me.png",
                (code, data, errors) -> uploaded[0] = code == 200).inForeGround();
        await(() -> uploaded[0]);
        // Still logged in, so this start skips the join screen.
        final View profile = tab(launch(MAIN), SideMenuTabType.Profile);
        assertEquals("Anna", text(profile, R.id.name));
        // The photo loads asynchronously after the name is shown.
        await(() -> ((ImageView) profile.findViewById(R.id.profile_icon)).getDrawable() != null);
    }

    @Test
    public void startFromAPushLinkLogsInThroughIt() throws Exception {
        final Intent push = new Intent(Intent.ACTION_VIEW, Uri.parse(_stub.loginLinks.create(_anna)))
                .putExtra(RedirectedNotification.EXTRA_FROM_PUSH, true);
        assertEquals("Anna", text(tab(launch(push), SideMenuTabType.Profile), R.id.name));
        assertTrue(AuthManager.instance().loggedIn());
    }

    @Test
    public void sideMenuAndActionBarReachTheScreens() throws Exception {
        // Logs in without the screens, so launch goes straight to the main screen.
        logIn();
        final Activity root = launch(MAIN);
        final View holder = root.findViewById(R.id.view_holder);
        tab(root, SideMenuTabType.Inbox).performClick();
        assertNotNull(holder.findViewById(R.id.tabs_layout));
        tab(root, SideMenuTabType.ContactList).performClick();
        // The member has no contacts, so the list shows its empty view.
        await(() -> holder.findViewById(R.id.empty).isShown());
        // The action bar's centre-left action leads back to the inbox tabs.
        root.findViewById(R.id.center_left_action_parent).performClick();
        assertNotNull(holder.findViewById(R.id.tabs_layout));
        tab(root, SideMenuTabType.OnlineLadies).performClick();
        clickFirst(holder, Member.class);
        assertTrue(nextController(root) instanceof ProfileViewController);

        tab(root, SideMenuTabType.Profile).performClick();
        assertTrue(nextController(root) instanceof ClientProfileViewController);
        tab(root, SideMenuTabType.PurchaseCredits).performClick();
        assertTrue(nextController(root) instanceof PurchaseViewController);
        // Opens the left drawer; the frames let it finish before the next actions.
        root.findViewById(R.id.left_action_parent).performClick();
        frames(root);
        root.findViewById(R.id.middle_side_action_parent).performClick();
        assertTrue(nextController(root) instanceof SearchSettingsViewController);
        root.findViewById(R.id.right_side_action_parent).performClick();
        assertTrue(nextController(root) instanceof PreferencesViewController);
    }

    @Test
    public void backClosesTheDrawerThenTheChildScreenThenLeaves() throws Exception {
        logIn();
        // The controller is built by hand, with results under a live chat that has a back stack,
        // then put into the intent.
        final RootViewController controller = new RootViewController();
        controller.showResults(Collections.emptyList());
        controller.switchToLiveChatWithBackStack(_olga, new LinkedList());
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnastasiaDateActivity.class);
        ViewControllerLifecycle.putController(intent, controller);
        final Activity root = Robolectric.buildActivity(AnastasiaDateActivity.class, intent).setup().get();
        // The live chat opens as its own screen on top.
        assertTrue(nextController(root) instanceof LiveChatViewController);
        final DrawerLayout drawer = root.findViewById(R.id.drawer);
        final View right = root.findViewById(R.id.right_view);
        assertNotNull(root.findViewById(R.id.results));

        root.findViewById(R.id.right_action_parent).performClick();
        frames(root);
        assertTrue(drawer.isDrawerOpen(right));
        // The first back closes the drawer.
        root.onBackPressed();
        frames(root);
        assertFalse(drawer.isDrawerOpen(right));
        // The second back removes the child screen with the results while the activity stays.
        root.onBackPressed();
        assertNull(root.findViewById(R.id.results));
        assertFalse(root.isFinishing());
        // The third back leaves the activity.
        root.onBackPressed();
        assertTrue(root.isFinishing());
    }

    @Test
    public void countersShowTheServersUnreadMailsOnlineLadiesAndContactsAndALetterOpens() throws Exception {
        // Two unread letters give the inbox count of 2.
        for (int i = 0; i < 2; i++) {
            _stub.letters.fromLady(_anna, StubLetters.lady(_olga, "Olga", 27), "Hi", "Hello", System.currentTimeMillis());
        }
        logIn();
        final boolean[] added = new boolean[1];
        // A lady added as a contact makes the contacts counter 1 and the online count 3.
        ApiServer.instance().addContact(_stub.ladies.add("Vera", 29, "Kharkiv", true, 1).id,
                (code, data, errors) -> added[0] = code == 200).inForeGround();
        await(() -> added[0]);
        final Activity root = launch(MAIN);
        await(() -> "2".equals(text(root.findViewById(R.id.action_bar), R.id.center_left_action_counter)));
        assertEquals("2", text(tab(root, SideMenuTabType.Inbox), R.id.menu_contacts_online_number));
        await(() -> "3".equals(text(tab(root, SideMenuTabType.OnlineLadies), R.id.menu_contacts_online_number)));
        await(() -> "1".equals(text(tab(root, SideMenuTabType.ContactList), R.id.menu_contacts_online_number)));
        root.findViewById(R.id.right_action_parent).performClick();
        frames(root);
        assertEquals("3 ladies online", text(root.findViewById(R.id.action_bar), R.id.sub_title));

        // Closes the right drawer before switching tabs.
        root.onBackPressed();
        tab(root, SideMenuTabType.Inbox).performClick();
        clickFirst(root.findViewById(R.id.view_holder), Letter.class);
        assertTrue(nextController(root) instanceof DetailedLetterViewController);
    }

    @Test
    public void activeChatsShowTheirCountAndOpenFromThePopup() throws Exception {
        // Opened before login, so the count of 1 comes from the chat history already held at
        // start.
        ChatHistory.instance().open(_olga, ChatType.LIVE_CHAT);
        logIn();
        final Activity root = launch(MAIN);
        assertEquals("1", text(root.findViewById(R.id.action_bar), R.id.center_right_action_counter));
        root.findViewById(R.id.center_right_action_parent).performClick();
        // The popup's first child is the row for the open chat; its name fills in asynchronously.
        final TextView chat = (TextView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        await(() -> "Olga".equals(chat.getText().toString()));
        chat.performClick();
        assertTrue(nextController(root) instanceof LiveChatViewController);
    }
}
