/*
 * Drives the letter reply and letter photo screens under Robolectric against a stub server that is
 * started fresh for each test. Each test begins with one logged-in member who already has one
 * letter from a lady in his inbox. The helpers build on each other: letter fetches a letter's
 * detail through ApiServer, compose starts the reply screen for that letter and builds the
 * activity it started, and reply types a body, presses send and waits for the screen to finish.
 * Tests then read the screen's result code and extras and check the stub's letters and billing
 * state directly, or check template substitution through LettersUtils.
 */
package com.elmelin.anastasiadate.views.correspondence;

import static com.elmelin.anastasiadate.TestSupport.logIn;
import static com.elmelin.anastasiadate.TestSupport.startStandIn;
import static com.elmelin.anastasiadate.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.activities.AnastasiaDateComposeMailActivity;
import com.elmelin.anastasiadate.activities.AnastasiaDateRotatableActivity;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.data.correspondence.MailTemplate;
import com.elmelin.anastasiadate.data.correspondence.SendLetter;
import com.elmelin.anastasiadate.dispatch.correspondence.LettersStorage;
import com.elmelin.anastasiadate.dispatch.correspondence.MailTemplatesStorage;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.stubs.StubApiServer;
import com.elmelin.anastasiadate.stubs.StubLetters;
import com.elmelin.anastasiadate.utils.LettersUtils;
import com.elmelin.anastasiadate.views.correspondence.compose.ComposeMailViewController;
import com.elmelin.anastasiadate.views.correspondence.details.slider.LetterPhotosSliderViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LetterReplyTest {
    /**
     * Restarted in setUp and stopped in tearDown; tests set and read its billing, letters and
     * correspondence state directly rather than through the app.
     */
    private StubApiServer _stub;
    private StubApiServer.Member _member;
    /**
     * Id of the stub letter from lady 7, Olga, with subject Hello; every reply and photo check in
     * this class works on this letter.
     */
    private long _olgaLetter;

    @Before
    public void setUp() throws Exception {
        _stub = startStandIn();
        _member = _stub.addMember("john@example.com", "secret", "John");
        _olgaLetter = _stub.letters.fromLady(_member, StubLetters.lady(7, "Olga", 30), "Hello", "Hi John", 1000);
        // Login comes after the member exists on the stub, so the session is his and his credits
        // apply.
        logIn("john@example.com", "secret");
    }

    @After
    public void tearDown() {
        _stub.stop();
    }

    /** The letter as the server's detail gives it. */
    private static Letter letter(long id) throws InterruptedException {
        // A one-element array lets the callback lambda hand back its data; await polls until the
        // callback has stored a non-null letter.
        final Letter[] letter = new Letter[1];
        ApiServer.instance().getLetterInfo(id, (code, data, errors) -> letter[0] = data).inForeGround();
        await(() -> letter[0] != null);
        return letter[0];
    }

    /** Opens the screen for a reply to Olga's letter. */
    private Activity compose() throws InterruptedException {
        // A plain activity acts as the caller. Robolectric only records the intent for result
        // (request code 5) instead of launching it, so the compose activity is built here from
        // that recorded intent.
        final Activity from = Robolectric.setupActivity(Activity.class);
        AnastasiaDateActivity.startWithControllerForResult(AnastasiaDateComposeMailActivity.class,
                new ComposeMailViewController(letter(_olgaLetter).lady(), _olgaLetter), 5, from);
        return Robolectric.buildActivity(AnastasiaDateComposeMailActivity.class,
                shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Writes the text as a reply to Olga's letter and sends it; returns the closed screen. */
    private Activity reply(String text) throws InterruptedException {
        final Activity screen = compose();
        ((EditText) screen.findViewById(R.id.compose_body)).setText(text);
        // The send action must be enabled once a body is present; otherwise the click below would
        // do nothing and the wait for finishing would not end.
        assertTrue(screen.findViewById(R.id.right_action_parent).isEnabled());
        screen.findViewById(R.id.right_action_parent).performClick();
        // Sending is asynchronous, and the screen finishing is the point after which callers read
        // its result code and result intent.
        await(screen::isFinishing);
        return screen;
    }

    @Test
    public void replyIsStoredOnTheServerAndListedInSent() throws Exception {
        // The test starts with 15 credits and expects 5 afterwards, so a reply is expected to cost
        // 10 credits.
        _stub.billing.setCredits(_member, 15);
        assertEquals(Activity.RESULT_OK, shadowOf(reply("Dear Olga")).getResultCode());
        // A fresh Sent-folder storage is filled by refresh from the stub, so the assertions read
        // what the stub stored for the member.
        final LettersStorage sent = new LettersStorage(LettersStorage.Folder.Sent);
        final boolean[] done = new boolean[1];
        sent.refresh((code, data, errors) -> done[0] = true);
        await(() -> done[0]);
        assertEquals(1, sent.letters().size());
        // The subject is built from the original Hello with a Re: prefix, while the body is the
        // typed text unchanged.
        assertEquals("Re: Hello", sent.letters().get(0).subject());
        assertEquals("Dear Olga", sent.letters().get(0).body());
        assertEquals(5, _stub.billing.credits(_member));
    }

    @Test
    public void oneBackPressInTheTextClosesTheScreenOnce() throws Exception {
        final Activity screen = compose();
        // Back is sent as a down event and then an up event. resetIsFinishing after each one lets
        // the test count how many of the two called finish, and exactly one must do so.
        int closes = 0;
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            assertTrue(screen.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK)));
            closes += screen.isFinishing() ? 1 : 0;
            shadowOf(screen).resetIsFinishing();
        }
        assertEquals(1, closes);
        // A back close leaves RESULT_CANCELED, which keeps it apart from RESULT_OK after a send
        // and NO_CREDITS when credits are short.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void replyWithTooFewCreditsComesBackUnsentForAPurchase() throws Exception {
        // 9 credits is one short of the 10 a reply takes in the first test, so the send has to
        // stop.
        _stub.billing.setCredits(_member, 9);
        final Activity screen = reply("Dear Olga");
        assertEquals(ComposeMailViewController.NO_CREDITS, shadowOf(screen).getResultCode());
        // The unsent letter is returned as a Serializable SendLetter extra named failed_letter,
        // carrying lady 7, the letter being answered and the typed body.
        final SendLetter failed = (SendLetter) shadowOf(screen).getResultIntent().getSerializableExtra("failed_letter");
        assertEquals(7, failed.ladyId());
        assertEquals(_olgaLetter, failed.replyTo());
        assertEquals("Dear Olga", failed.body());
        // Nothing reached lady 7's inbox and no credits were taken, so the short balance stopped
        // the send before anything was stored.
        assertTrue(_stub.letters.ladyInbox(7).isEmpty());
        assertEquals(9, _stub.billing.credits(_member));
    }

    @Test
    public void systemLetterTakesSubjectAndTextFromItsTemplate() throws Exception {
        // The body has __user_name__ and __lady_name__ placeholders. The expected text shows John
        // taken from the bodyForLetter argument and Olga matching the lady the system letter was
        // created for, with the newline kept.
        _stub.correspondence.addTemplate("system:lady-birthday", "Her birthday",
                "Dear __user_name__, __lady_name__ turns a year older.\nWish her well.");
        final Letter letter = letter(_stub.correspondence.systemLetter(_member, StubLetters.lady(7, "Olga", 30),
                "system:lady-birthday"));
        // A raw List array lets the callback store the template list; it is read only after await
        // sees it set.
        final List<MailTemplate>[] templates = new List[1];
        MailTemplatesStorage.instance().getMailTemplates((code, data, errors) -> templates[0] = data);
        await(() -> templates[0] != null);
        final Activity context = Robolectric.setupActivity(Activity.class);
        // For a letter made from a template, the subject comes from that template, here Her
        // birthday, and not from the letter itself.
        assertEquals("Her birthday", LettersUtils.subjectForLetter(context, letter, templates[0]));
        assertEquals("Dear John, Olga turns a year older.\nWish her well.",
                LettersUtils.bodyForLetter(context, "John", letter, templates[0], "10"));
    }

    @Test
    public void paidLetterPhotoOpensForCreditsOrOpensThePurchaseScreen() throws Exception {
        // The attachment is the one the slider shows at index 0, because its controller gets index
        // 0 and this letter's detail.
        _stub.correspondence.attach(_olgaLetter, false, new byte[0]);
        final Activity from = Robolectric.setupActivity(Activity.class);
        AnastasiaDateActivity.startWithController(AnastasiaDateRotatableActivity.class,
                new LetterPhotosSliderViewController(0, letter(_olgaLetter)), from);
        final Activity slider = Robolectric.buildActivity(AnastasiaDateRotatableActivity.class,
                shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        slider.findViewById(R.id.button_view).performClick();
        // The peek waits without consuming the start; the get that follows removes it and checks
        // request code 15. With no credits, this start happens instead of the photo opening.
        await(() -> shadowOf(slider).peekNextStartedActivityForResult() != null);
        assertEquals(15, shadowOf(slider).getNextStartedActivityForResult().requestCode);

        // With exactly 10 credits, the same press opens the photo: the button goes away and the
        // balance drops to 0, so opening costs 10.
        _stub.billing.setCredits(_member, 10);
        slider.findViewById(R.id.button_view).performClick();
        await(() -> slider.findViewById(R.id.button_view) == null);
        assertEquals(0, _stub.billing.credits(_member));
    }
}
