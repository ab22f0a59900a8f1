/*
 * Robolectric tests of screens hosted by the app's controller activity, each run against a fresh
 * stub server that holds one member. open() starts the host as another activity would, with the
 * controller in the Intent, and builds the host from that recorded Intent. The tests cover
 * survival across recreation, the three agreement screens and their back action, and an unanswered
 * request that leads to the reload screen and then a retry. They also cover the preferences list
 * choosing the server that the next ApiServer uses.
 */
package com.elmelin.anastasiadate.activities;

import static com.elmelin.anastasiadate.TestSupport.startStandIn;
import static com.elmelin.anastasiadate.TestSupport.restartApiServer;
import static com.elmelin.anastasiadate.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.dispatch.server.RemoteServer;
import com.elmelin.anastasiadate.errorhandler.BasicErrorHandler;
import com.elmelin.anastasiadate.errorhandler.ErrorHandler;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.stubs.StubApiServer;
import com.elmelin.anastasiadate.views.agreements.PrivacyPolicyViewController;
import com.elmelin.anastasiadate.views.agreements.RefundAndCancellationPolicyViewController;
import com.elmelin.anastasiadate.views.agreements.TermsConditionsViewController;
import com.elmelin.anastasiadate.views.preferences.PreferencesViewController;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.welrotec.mdtlib.operation.Operation;
import com.welrotec.mdtlib.views.BasicView;
import com.welrotec.mdtlib.views.interfaces.ViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensBaseTest {
    private StubApiServer _stub;

    @Before
    public void setUp() throws Exception {
        _stub = startStandIn();
        _stub.addMember("john@example.com", "secret", "John");
    }

    @After
    public void tearDown() {
        _stub.stop();
        // The preferences test sets this property, and a later restart of ApiServer could read it.
        System.clearProperty("app.server.staging");
    }

    private static ActivityController<AnastasiaDateActivity> open(ViewController controller) {
        // A plain activity is set up only to record the startActivity call; its next started
        // Intent carries the controller.
        final Activity from = Robolectric.setupActivity(Activity.class);
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, controller, from);
        // setup() resumes the host, so its lifecycle finds the controller among the extras,
        // activates it and shows its view.
        return Robolectric.buildActivity(AnastasiaDateActivity.class, shadowOf(from).getNextStartedActivity()).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startedControllerShowsItsViewAndSurvivesRecreation() {
        final ActivityController<AnastasiaDateActivity> host = open(new PrivacyPolicyViewController());
        final String policy = host.get().getString(R.string.privacy_policy_text);
        assertEquals(policy, text(host.get(), R.id.agreement_text));

        final Activity before = host.get();
        // recreate() replaces the activity, so the text checked afterwards comes from the
        // controller restored from saved state and its newly spawned view.
        host.recreate();
        assertTrue(before != host.get());
        assertEquals(policy, text(host.get(), R.id.agreement_text));
    }

    @Test
    public void eachAgreementOpensWithItsTextAndBackCloses() {
        final ViewController[] screens = {new TermsConditionsViewController(), new PrivacyPolicyViewController(),
                new RefundAndCancellationPolicyViewController()};
        final int[][] texts = {{R.string.terms_conditions_title, R.string.terms_conditions_text},
                {R.string.privacy_policy_title, R.string.privacy_policy_text},
                {R.string.refund_policy_title, R.string.refund_policy_text}};
        // Index i pairs each controller with its title and text resources; each screen is opened
        // from its own plain activity.
        for (int i = 0; i < screens.length; i++) {
            final Activity screen = open(screens[i]).get();
            assertEquals(screen.getString(texts[i][0]), text(screen, R.id.title));
            assertEquals(screen.getString(texts[i][1]), text(screen, R.id.agreement_text));
            // The left action must finish the screen, as a back press would.
            screen.findViewById(R.id.left_action_parent).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    /**
     * A test controller showing the error layout that logs in with a wrong password and records
     * the codes its error handler sees.
     */
    static class LoginController extends BasicViewControllerWithReloadAndErrorHandler<RetryableOperation, BasicView<LoginController>> {
        /**
         * Static, so the test reaches the instance the host activated rather than the one it put
         * into the Intent.
         */
        static LoginController _active;
        final List<Integer> handled = new ArrayList<>();
        int attempts;

        @Override
        protected BasicView<LoginController> spawnView() {
            return new BasicView<>(this, R.layout.view_error);
        }

        @Override
        protected ErrorHandler createDefaultErrorHandler() {
            return new BasicErrorHandler(activity()) {
                @Override
                protected boolean onError(int code, ErrorList errors) {
                    handled.add(code);
                    return super.onError(code, errors);
                }
            };
        }

        @Override
        public void onActivate() {
            super.onActivate();
            _active = this;
            // When the base class reports an operation to retry, it performs it; otherwise only
            // the first activation starts the login.
            if (hasOperationToRetry()) {
                performRetryOperation();
            } else if (attempts == 0) {
                performRetryable(new RetryableOperation() {
                    @Override
                    public Operation perform() {
                        attempts++;
                        // Each perform() counts one attempt; the callback passes the code and
                        // errors to the base class's handleError.
                        return AuthManager.instance().login("john@example.com", "wrong", (code, data, errors) -> handleError(code, errors));
                    }
                });
            }
        }
    }

    @Test
    public void unansweredRequestOffersReloadAndRetryRunsItAgainstTheServer() throws Exception {
        // Kept so the working settings can be restored once the failure has been provoked.
        final RemoteServer up = ApiServer.instance().currentSettings();
        // Points the app at a loopback port where the test expects no server, so the login request
        // gets no answer.
        ApiServer.instance().updateSettings(new RemoteServer("down", "http://127.0.0.1:1", "", ""));
        final ActivityController<AnastasiaDateActivity> host = open(new LoginController());
        final LoginController controller = LoginController._active;
        final ShadowActivity shadow = shadowOf(host.get());
        // Waits until the failed request has made the controller start the reload screen for a
        // result.
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        final ShadowActivity.IntentForResult reload = shadow.getNextStartedActivityForResult();
        assertEquals(BasicViewControllerWithReloadAndErrorHandler.RELOAD_REQUEST, reload.requestCode);

        // The reload screen is built from the recorded Intent, and tapping retry must finish it
        // with RESULT_OK.
        final Activity reloadScreen = Robolectric.buildActivity(AnastasiaDateActivity.class, reload.intent).setup().get();
        reloadScreen.findViewById(R.id.retry).performClick();
        assertTrue(reloadScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reloadScreen).getResultCode());

        ApiServer.instance().updateSettings(up);
        // Pausing deactivates the controller. The lifecycle then stores the result and hands it
        // over only after resume has activated the controller again.
        host.pause();
        shadow.receiveResult(reload.intent, Activity.RESULT_OK, null);
        host.resume();
        // Pausing and resuming keeps the same activity, so the same controller instance is
        // reactivated.
        assertSame(controller, LoginController._active);
        // The reactivation retried the stored operation, so perform() has now run twice.
        assertEquals(2, controller.attempts);
        await(() -> !controller.handled.isEmpty());
        // The unanswered first attempt recorded nothing, and only the retry's 403 for the wrong
        // password was handled.
        assertEquals(List.of(403), controller.handled);
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void preferencesSaveTheServerTheNextApiServerUses() throws Exception {
        // Gives the staging entry a host; the last assertion shows it is read without the trailing
        // slash.
        System.setProperty("app.server.staging", "http://127.0.0.1:9/");
        final Activity screen = open(new PreferencesViewController()).get();
        final ListView list = screen.findViewById(R.id.environments);
        @SuppressWarnings("unchecked")
        final ArrayAdapter<String> environments = (ArrayAdapter<String>) list.getAdapter();
        // Production starts as the checked environment.
        assertEquals("production", environments.getItem(list.getCheckedItemPosition()));

        final int staging = environments.getPosition("staging");
        // Clicking the staging row makes it the current server at once.
        list.performItemClick(null, staging, staging);
        assertEquals("staging", ApiServer.instance().currentSettings().key());
        // Dropping the cached ApiServer makes instance() choose again from the saved setting,
        // showing that the choice outlives the running instance.
        restartApiServer();
        assertEquals("http://127.0.0.1:9", ApiServer.instance().currentSettings().apiHost());
    }
}
