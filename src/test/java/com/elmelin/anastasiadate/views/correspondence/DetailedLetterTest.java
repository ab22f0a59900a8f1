/*
 * Robolectric tests of the letter detail screen run against a stub server. Olga is registered as a
 * lady, and her letter "Hello" gets the larger value, 2000, so it comes before Anna's "Spring" in
 * the inbox. openFirst refreshes an inbox LettersStorage, opens its first letter through
 * NavigationUtils, and keeps that host in _first so it can be paused while a result is handed
 * back. Every host waits until the subject is shown before it is returned.
 */
package com.elmelin.anastasiadate.views.correspondence;

import static com.elmelin.anastasiadate.TestSupport.logIn;
import static com.elmelin.anastasiadate.TestSupport.startStandIn;
import static com.elmelin.anastasiadate.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.activities.AnastasiaDateRotatableActivity;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.correspondence.LettersStorage;
import com.elmelin.anastasiadate.stubs.StubApiServer;
import com.elmelin.anastasiadate.stubs.StubLetters;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.views.correspondence.details.slider.LetterPhotosSliderViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class DetailedLetterTest {
    private StubApiServer _stub;
    private StubApiServer.Member _member;
    /**
     * Olga's stub lady id, used to seed her profile details, and the id of her letter.
     */
    private long _olga, _olgaLetter;
    private LettersStorage _inbox;
    /**
     * The first letter screen's controller, paused and resumed around delivering the second
     * screen's result.
     */
    private ActivityController<AnastasiaDateActivity> _first;

    @Before
    public void setUp() throws Exception {
        _stub = startStandIn();
        _member = _stub.addMember("john@example.com", "secret", "John");
        // Olga is registered as a stub lady so that her card and details can load; her id ties the
        // letter to her.
        _olga = _stub.ladies.add("Olga", 30, "Kyiv", true, 9).id;
        _olgaLetter = _stub.letters.fromLady(_member, StubLetters.lady(_olga, "Olga", 30), "Hello", "Hi John", 2000);
        // The body contains "%" and "#", and the strip test checks that it reaches the web view
        // unchanged.
        _stub.letters.fromLady(_member, StubLetters.lady(8, "Anna", 25), "Spring", "It is 100% warm #spring", 1000);
        logIn("john@example.com", "secret");
    }

    @After
    public void tearDown() {
        _stub.stop();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the inbox's first letter (Olga's, the newest) on a letter screen; returns its screen. */
    private Activity openFirst() throws InterruptedException {
        _inbox = new LettersStorage(LettersStorage.Folder.Inbox);
        final boolean[] done = new boolean[1];
        // letters() holds data only after a refresh completes, so the callback sets a flag that is
        // then awaited.
        _inbox.refresh((code, data, errors) -> done[0] = true);
        await(() -> done[0]);
        final Activity from = Robolectric.setupActivity(Activity.class);
        NavigationUtils.goToDetailedLetter(from, _inbox.letters().get(0), _inbox);
        _first = host(shadowOf(from).getNextStartedActivity());
        return _first.get();
    }

    private static ActivityController<AnastasiaDateActivity> host(Intent intent) throws InterruptedException {
        final ActivityController<AnastasiaDateActivity> host = Robolectric.buildActivity(AnastasiaDateActivity.class, intent).setup();
        // A non-empty subject is taken as the sign that the letter has been loaded and shown.
        await(() -> text(host.get(), R.id.subject).length() > 0);
        return host;
    }

    private static Activity open(Intent intent) throws InterruptedException {
        return host(intent).get();
    }

    @Test
    public void openLetterShowsItsTextLadyCardAndPhotosAndAPhotoOpensTheSlider() throws Exception {
        // Two attachments with opposite flags are added; both must appear in the photo slider
        // content.
        _stub.correspondence.attach(_olgaLetter, true, new byte[0]);
        _stub.correspondence.attach(_olgaLetter, false, new byte[0]);
        final Activity screen = openFirst();
        final ViewGroup photos = (ViewGroup) screen.findViewById(R.id.attached_photo_slider_content);
        await(() -> photos.getChildCount() == 2 && text(screen, R.id.list_item_name).equals("Olga"));
        assertEquals("Hello", text(screen, R.id.subject));
        assertTrue(shadowOf((WebView) screen.findViewById(R.id.letter_body)).getLastLoadDataWithBaseURL().data.contains("Hi John"));

        // Tapping the second photo must start the rotatable activity with a
        // LetterPhotosSliderViewController in its "view_controller" extra.
        photos.getChildAt(1).findViewById(R.id.photo).performClick();
        final Intent slider = shadowOf(screen).getNextStartedActivity();
        assertEquals(AnastasiaDateRotatableActivity.class.getName(), slider.getComponent().getClassName());
        assertTrue(slider.getSerializableExtra("view_controller") instanceof LetterPhotosSliderViewController);
    }

    @Test
    public void ladyTakingDirectCallsShowsTheCallIcon() throws Exception {
        _stub.profiles.details(_olga).addProperty("available-for-direct-call", true);
        _stub.configuration().addProperty("direct-call-enabled", true);
        final Activity from = Robolectric.setupActivity(Activity.class);
        // The root screen is started first and the test waits for the direct-call flag to load, so
        // it is set before the letter screen asks for it.
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new RootViewController(), from);
        Robolectric.buildActivity(AnastasiaDateActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        await(() -> ConfigurationManager.instance().isDirectCallFeatureEnabled());
        final ImageView icon = (ImageView) openFirst().findViewById(R.id.button_start_conversation);
        // The icon counts as shown only when its drawable was created from the direct-call
        // resource.
        await(() -> icon.getDrawable() != null
                && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_direct_call_list);
    }

    /** Taps the strip's second letter; returns the start of its screen. */
    private static ShadowActivity.IntentForResult openSecondFromTheStrip(Activity screen) throws InterruptedException {
        final ViewGroup strip = (ViewGroup) screen.findViewById(R.id.letters_slider_content);
        // The strip holds both inbox letters; child 1 is Anna's.
        await(() -> strip.getChildCount() == 2);
        strip.getChildAt(1).performClick();
        // The next letter is started for result, so that result can later be delivered to the
        // screen below.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    @Test
    public void stripSwitchesToTheNextLetter() throws Exception {
        final Activity next = open(openSecondFromTheStrip(openFirst()).intent);
        assertEquals("Spring", text(next, R.id.subject));
        assertTrue(shadowOf((WebView) next.findViewById(R.id.letter_body)).getLastLoadDataWithBaseURL().data.contains("It is 100% warm #spring"));
    }

    @Test
    public void deletingALetterOpenedFromTheStripClosesTheLetterBelowToo() throws Exception {
        final Activity screen = openFirst();
        final ShadowActivity.IntentForResult started = openSecondFromTheStrip(screen);
        final Activity next = open(started.intent);
        // Deleting on the second screen finishes it with a result code and intent.
        next.findViewById(R.id.delete_letter).performClick();
        await(next::isFinishing);

        // The first screen is paused, receives the second screen's result, and is resumed; it must
        // then finish too with the same code.
        _first.pause();
        shadowOf(screen).receiveResult(started.intent, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
        _first.resume();
        await(screen::isFinishing);
        // Code 101 is expected from any screen that finishes after a delete.
        assertEquals(101, shadowOf(screen).getResultCode());
    }

    @Test
    public void deleteMovesTheLetterToTheTrash() throws Exception {
        final Activity screen = openFirst();
        screen.findViewById(R.id.delete_letter).performClick();
        await(screen::isFinishing);
        assertEquals(101, shadowOf(screen).getResultCode());
        // The Deleted folder is read through a fresh storage, and it must hold exactly Olga's
        // letter.
        final LettersStorage trash = new LettersStorage(LettersStorage.Folder.Deleted);
        final boolean[] done = new boolean[1];
        trash.refresh((code, data, errors) -> done[0] = true);
        await(() -> done[0]);
        assertEquals(1, trash.letters().size());
        assertEquals(_olgaLetter, trash.letters().get(0).id());
    }
}
