/*
 * Drives the lady-profile screen end to end under Robolectric against a stub API server. setUp
 * seeds one member and one lady, Anna, with a height, an interview and two public photos, then
 * logs the member in and makes a plain launcher activity. Most tests open her profile through
 * NavigationUtils from that launcher, build the started intent into a real AnastasiaDateActivity,
 * and wait for her name before acting. Child screens (compose, purchase, photo slider) are built
 * from the intents the profile records, and their results go back through result(), which acts on
 * the profile opened last.
 */
package com.elmelin.anastasiadate.views.profile;

import static com.elmelin.anastasiadate.TestSupport.logIn;
import static com.elmelin.anastasiadate.TestSupport.startStandIn;
import static com.elmelin.anastasiadate.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.activities.AnastasiaDateComposeMailActivity;
import com.elmelin.anastasiadate.activities.AnastasiaDateRotatableActivity;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.stubs.StubApiServer;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.views.purchase.PurchaseViewController;
import com.elmelin.anastasiadate.widget.dialog.ProfileUnavailableDialog;
import com.elmelin.anastasiadate.widget.photo.PhotoSlider;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Started fresh in each setUp and stopped in tearDown; tests both seed it and read back what
     * the app sent to it.
     */
    private StubApiServer _stub;
    /**
     * Logged-in member; the letter test tops up this member's credits on the stub.
     */
    private StubApiServer.Member _member;
    /**
     * Anna's id on the stub, used to open her profile and to look up her details, views, inbox and
     * reports.
     */
    private long _anna;
    /**
     * Plain activity that launches the screens under test; each test picks them up from its
     * shadow's started-activity queue.
     */
    private Activity _from;
    /**
     * Lifecycle controller of the profile opened last; result() pauses and resumes it, so open()
     * must have run before any result is delivered.
     */
    private ActivityController<AnastasiaDateActivity> _host;

    @Before
    public void setUp() throws Exception {
        _stub = startStandIn();
        _member = _stub.addMember("john@example.com", "secret", "John");
        _anna = _stub.ladies.add("Anna", 30, "Kyiv", false, 5).id;
        // details() returns the stub's JSON for her profile, so properties added here are what the
        // app loads: the height shows on the first tab and the interview on the third.
        final JsonObject anna = _stub.profiles.details(_anna);
        anna.addProperty("height", "170 cm");
        final JsonArray interviews = new JsonArray();
        interviews.add("I love hiking");
        anna.add("interviews", interviews);
        // Two public photos with empty bytes; firstRow expects both in one grid row, and the
        // slider counts them as '1 of 2'.
        _stub.profiles.addPhoto(_anna, "one.png", "public", new byte[0]);
        _stub.profiles.addPhoto(_anna, "two.png", "public", new byte[0]);
        logIn("john@example.com", "secret");
        _from = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        _stub.stop();
    }

    /**
     * Starts the profile for the given id the way the app does, then runs the intent recorded on
     * _from through create, start and resume, keeping the controller in _host.
     */
    private Activity open(long ladyId) {
        NavigationUtils.goToProfile(_from, ladyId);
        _host = Robolectric.buildActivity(AnastasiaDateActivity.class, shadowOf(_from).getNextStartedActivity()).setup();
        return _host.get();
    }

    /** Hands the screen a result as Android does: while it is paused. */
    private void result(Intent intent, int code, Intent data) {
        _host.pause();
        // receiveResult looks up the request code the screen used when it started this intent, so
        // the intent must be one the screen itself started.
        shadowOf(_host.get()).receiveResult(intent, code, data);
        _host.resume();
    }

    private Activity openAnna() throws InterruptedException {
        final Activity profile = open(_anna);
        // Her name in the list-item name field marks that the profile has loaded from the stub
        // before the caller touches tabs or buttons.
        await(() -> "Anna".equals(text(profile, R.id.list_item_name)));
        return profile;
    }

    /** Opens the main screen, which loads the server's configuration, and waits for the flag. */
    private void openMainScreen(boolean directCall) throws InterruptedException {
        // Set on the stub before launch so the configuration the main screen fetches carries this
        // value; the main activity itself is not kept.
        _stub.configuration().addProperty("direct-call-enabled", directCall);
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new RootViewController(), _from);
        Robolectric.buildActivity(AnastasiaDateActivity.class, shadowOf(_from).getNextStartedActivity()).setup();
        // ConfigurationManager is a singleton, so a profile opened after this returns reads the
        // value just waited for.
        await(() -> ConfigurationManager.instance().isDirectCallFeatureEnabled() == directCall);
    }

    /**
     * Casts to TextView, so the id must name one; a missing id throws on the null view rather than
     * returning an empty string.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the string: '170
     * cm' nested several groups below data_layout returns true, while '170' would not match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        // The instanceof test in the loop condition both guards the cast and ends the loop at once
        // for leaves, so a plain View returns false after its text check.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clicks the tab at that child index of tabs_layout (the tests use 1 for photos and 2 for the
     * interview), then idles the main looper so work the click posts runs before the caller
     * asserts.
     */
    private static void tab(Activity profile, int index) {
        ((ViewGroup) profile.findViewById(R.id.tabs_layout)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Expects the photos grid to hold exactly one row, as with two photos, and returns that row so
     * callers can count or click its cells.
     */
    private static ViewGroup firstRow(Activity profile) {
        final ViewGroup grid = (ViewGroup) profile.findViewById(R.id.profile_photos);
        assertEquals(1, grid.getChildCount());
        return (ViewGroup) grid.getChildAt(0);
    }

    /**
     * The details tab shows first, so the height needs no click; the same data_layout then carries
     * the interview text after switching to tab 2.
     */
    @Test
    public void opensHerProfileByIdWithDetailsInterviewAndPhotosTabs() throws Exception {
        final Activity profile = openAnna();
        final View data = profile.findViewById(R.id.data_layout);
        assertTrue(shows(data, "170 cm"));

        tab(profile, 2);
        assertTrue(shows(data, "I love hiking"));

        tab(profile, 1);
        assertEquals(2, firstRow(profile).getChildCount());
        // Exactly one view is recorded for her after opening and switching tabs.
        assertEquals(1, _stub.profiles.views.get(_anna).size());
    }

    /**
     * She is marked available for direct calls, so only the server's direct-call-enabled flag
     * changes between the two openings: true yields 'Call me', false falls back to 'E-mail me'.
     */
    @Test
    public void herProfileOffersADirectCallWhileTheServersConfigurationEnablesIt() throws Exception {
        _stub.profiles.details(_anna).addProperty("available-for-direct-call", true);
        openMainScreen(true);
        assertTrue(shows(openAnna().findViewById(R.id.buttons), "Call me"));

        // A fresh profile is opened so its buttons are built under the new flag.
        openMainScreen(false);
        assertTrue(shows(openAnna().findViewById(R.id.buttons), "E-mail me"));
    }

    /**
     * The first profile button starts compose for a result; after sending with too few credits the
     * profile answers by starting the purchase screen, and once the stub holds 10 credits and
     * purchase returns RESULT_OK, one letter with the typed body reaches her inbox.
     */
    @Test
    public void letterWithTooFewCreditsOpensThePurchaseScreenAndIsSentOnceBought() throws Exception {
        final Activity profile = openAnna();
        ((ViewGroup) profile.findViewById(R.id.buttons)).getChildAt(0).performClick();
        final ShadowActivity.IntentForResult compose = shadowOf(profile).getNextStartedActivityForResult();
        final Activity screen = Robolectric.buildActivity(AnastasiaDateComposeMailActivity.class, compose.intent).setup().get();
        ((TextView) screen.findViewById(R.id.compose_body)).setText("Dear Anna");
        screen.findViewById(R.id.right_action_parent).performClick();
        // Only after the compose screen finishes are its result code and data final, so they are
        // read and handed back then.
        await(screen::isFinishing);
        result(compose.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        final ShadowActivity.IntentForResult purchase = shadowOf(profile).getNextStartedActivityForResult();
        assertTrue(purchase.intent.getSerializableExtra("view_controller") instanceof PurchaseViewController);
        // Credits are set before the OK result so the send that follows it is covered.
        _stub.billing.setCredits(_member, 10);
        result(purchase.intent, Activity.RESULT_OK, null);
        await(() -> _stub.letters.ladyInbox(_anna).size() == 1);
        assertEquals("Dear Anna", _stub.letters.ladyInbox(_anna).get(0).body);
    }

    /**
     * The slider opens at the clicked first photo; a fake drag of 70% of the pager width to the
     * left (negative offset) moves it from '1 of 2' to '2 of 2'.
     */
    @Test
    public void photoOpensSliderThatSwipesToTheNext() throws Exception {
        final Activity profile = openAnna();
        tab(profile, 1);
        firstRow(profile).getChildAt(0).performClick();

        final Activity slider = Robolectric.buildActivity(AnastasiaDateRotatableActivity.class,
                shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("1 of 2", text(slider, R.id.slider_photo_counter));
        final PhotoSlider pager = (PhotoSlider) slider.findViewById(R.id.photo_slider);
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        await(() -> "2 of 2".equals(text(slider, R.id.slider_photo_counter)));
    }

    /**
     * Adds a third, paid photo and answers the paid-photos POST with 200; the \d+ in the route
     * matches whatever client id the app sends.
     */
    @Test
    public void boughtChatPhotoRefreshesTheSliderWithThePhotosSheHasNow() throws Exception {
        _stub.profiles.addPhoto(_anna, "three.png", "paid", new byte[0]);
        _stub.route("POST", "/clients/\\d+/paid-photos", call -> StubApiServer.Reply.json(200, "bought"));
        final Activity profile = openAnna();
        tab(profile, 1);
        ((ViewGroup) ((ViewGroup) profile.findViewById(R.id.chat_photos)).getChildAt(0)).getChildAt(0).performClick();
        // Clicking the first cell of chat_photos' first row opens this slider over all three
        // photos, public and paid, hence '3 of 3'.
        final Activity slider = Robolectric.buildActivity(AnastasiaDateRotatableActivity.class,
                shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("3 of 3", text(slider, R.id.slider_photo_counter));

        // She takes a photo down before the member buys this one.
        _stub.profiles.details(_anna).getAsJsonArray("photos").remove(1);
        ((ViewGroup) slider.findViewById(R.id.buttons)).getChildAt(0).performClick();
        // After the buy the counter reflects the stub's current list: three photos minus the
        // removed one gives '2 of 2'.
        await(() -> "2 of 2".equals(text(slider, R.id.slider_photo_counter)));
    }

    /**
     * The contact button's own label switches from 'Add to contacts' to 'Remove from contacts'
     * once the add goes through.
     */
    @Test
    public void addsHerToContacts() throws Exception {
        final Activity profile = openAnna();
        assertEquals("Add to contacts", text(profile, R.id.profile_contact));
        profile.findViewById(R.id.profile_contact).performClick();
        await(() -> "Remove from contacts".equals(text(profile, R.id.profile_contact)));
    }

    /**
     * The blocked marker starts GONE; options item 0 makes it visible, and item 1 files a report
     * on the stub whose reported-user-id is her id.
     */
    @Test
    public void blockedAndReportedLadyIsShownAsBlocked() throws Exception {
        final Activity profile = openAnna();
        assertEquals(View.GONE, profile.findViewById(R.id.profile_blocked).getVisibility());

        profile.findViewById(R.id.icon_options).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        await(() -> profile.findViewById(R.id.profile_blocked).getVisibility() == View.VISIBLE);

        profile.findViewById(R.id.icon_options).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        await(() -> _stub.profiles.reports.size() == 1);
        assertEquals(_anna, _stub.profiles.reports.get(0).get("reported-user-id").getAsLong());
    }

    /**
     * Id 7 is expected to have no profile on the stub, so loading ends in a
     * ProfileUnavailableDialog whose positive button closes the profile.
     */
    @Test
    public void profileTheServerDoesNotGiveOpensUnavailableDialog() throws Exception {
        final Activity profile = open(7);
        await(() -> ShadowDialog.getLatestDialog() instanceof ProfileUnavailableDialog);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the button click posts before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.isFinishing());
    }
}
