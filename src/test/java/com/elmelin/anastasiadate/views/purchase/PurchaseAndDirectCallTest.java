/*
 * Exercises credit purchase and paid direct calls against the stub API server and StubStore. setUp
 * resets the store, seeds two credit packages and a toll-free number for the default locale's
 * country, logs a member in, and registers a dialer so ACTION_CALL intents resolve. purchaseScreen
 * builds the purchase activity an opener started for a result and waits for its packages;
 * buyFirstPackage and popupSays drive and read it, and awaitDialled picks up the call intent a
 * flow ends with. Whether a buy succeeds depends on what StubStore.setPurchase was given before
 * the click.
 */
package com.elmelin.anastasiadate.views.purchase;

import static com.elmelin.anastasiadate.TestSupport.logIn;
import static com.elmelin.anastasiadate.TestSupport.startStandIn;
import static com.elmelin.anastasiadate.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.dispatch.DirectCall;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.errorhandler.BasicErrorHandler;
import com.elmelin.anastasiadate.stubs.StubApiServer;
import com.elmelin.anastasiadate.stubs.StubStore;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.widget.dialog.SuccessPurchaseHandler;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PurchaseAndDirectCallTest {
    /**
     * Started in setUp, stopped in tearDown; holds packages, credits, auto-buy and analytics for
     * the tests.
     */
    private StubApiServer _stub;
    /**
     * Member whose credits the tests set and read on the stub.
     */
    private StubApiServer.Member _member;
    /**
     * Launcher for the purchase screen and for DirectCall; awaitDialled reads its started-activity
     * queue.
     */
    private Activity _from;

    @Before
    public void setUp() throws Exception {
        // StubStore is used only through static calls, so it is reset before each test to drop
        // purchases set by an earlier one.
        StubStore.reset();
        _stub = startStandIn();
        _member = _stub.addMember("john@example.com", "secret", "John");
        _stub.billing.addPackage("credits_10", 10, 9.99, "USD");
        _stub.billing.addPackage("credits_50", 50, 39.99, "USD");
        // Keyed by the default locale's country, so the number is found under any test locale;
        // every dial below expects +18005550100.
        _stub.billing.setTollFreeNumber(Locale.getDefault().getCountry(), "18005550100");
        logIn("john@example.com", "secret");
        _from = Robolectric.setupActivity(Activity.class);
        // An ACTION_CALL intent starts only if some activity matches it; this component with a
        // default-category tel filter is that match, so DirectCall can dial.
        final ComponentName dialer = new ComponentName("phone.dialer", "phone.dialer.Call");
        final ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(dialer);
        final IntentFilter calls = new IntentFilter(Intent.ACTION_CALL);
        calls.addCategory(Intent.CATEGORY_DEFAULT);
        calls.addDataScheme("tel");
        packages.addIntentFilterForActivity(dialer, calls);
    }

    @After
    public void tearDown() {
        _stub.stop();
    }

    /** The purchase screen the activity opened, with the server's packages listed. */
    private static Activity purchaseScreen(Activity opener) throws InterruptedException {
        final ShadowActivity.IntentForResult started = shadowOf(opener).getNextStartedActivityForResult();
        // The opener must have used PURCHASE_REQUEST as the request code.
        assertEquals(NavigationUtils.PURCHASE_REQUEST, started.requestCode);
        // The same start is also in the plain started-activity queue; taking it off here lets
        // awaitDialled see the call intent instead of this one.
        shadowOf(opener).getNextStartedActivity();
        final Activity screen = Robolectric.buildActivity(AnastasiaDateActivity.class, started.intent).setup().get();
        // Two rows means both seeded packages have arrived from the stub.
        await(() -> ((ListView) screen.findViewById(R.id.packages)).getAdapter().getCount() == 2);
        return screen;
    }

    /**
     * Clicks row 0, the 10-credit package seeded first, with no view and id 0.
     */
    private static void buyFirstPackage(Activity screen) {
        final ListView packages = screen.findViewById(R.id.packages);
        packages.performItemClick(null, 0, 0);
    }

    /**
     * True only while the latest dialog is showing and some view in its window has the given
     * string's text; getLatestDialog is used without a null check, so the purchase_failed wait
     * tests for null first.
     */
    private static boolean popupSays(int textId) {
        final Dialog popup = ShadowDialog.getLatestDialog();
        final ArrayList<View> found = new ArrayList<>();
        popup.getWindow().getDecorView().findViewsWithText(found, popup.getContext().getString(textId),
                View.FIND_VIEWS_WITH_TEXT);
        return popup.isShowing() && !found.isEmpty();
    }

    /** The number dialled from the activity, once the flow gets there. */
    private static String awaitDialled(Activity from) throws InterruptedException {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        final Intent call = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The part of the tel URI after the scheme; the tests match it as +18005550100, a comma,
        // six digits and '#'.
        return call.getData().getSchemeSpecificPart();
    }

    /**
     * The resource message appears verbatim, and the first row formats the seeded 10 credits at
     * 9.99 USD as '10 credits' and '9.99 USD'.
     */
    @Test
    public void purchaseScreenShowsItsMessageAndTheServersPackages() throws Exception {
        NavigationUtils.goToPurchaseScreen(_from, R.string.system_message_no_credits_send);
        final Activity screen = purchaseScreen(_from);
        assertEquals(screen.getString(R.string.system_message_no_credits_send),
                ((TextView) screen.findViewById(R.id.message)).getText().toString());
        final ListView packages = screen.findViewById(R.id.packages);
        final View first = packages.getAdapter().getView(0, null, packages);
        assertEquals("10 credits", ((TextView) first.findViewById(R.id.credits)).getText().toString());
        assertEquals("9.99 USD", ((TextView) first.findViewById(R.id.price)).getText().toString());
    }

    /**
     * No purchase is set on StubStore, so the buy fails: a purchase_failed popup shows, the screen
     * stays open and credits stay 0; the message here is a plain string rather than a resource.
     */
    @Test
    public void unpaidPurchaseChangesNothingAndSaysSo() throws Exception {
        NavigationUtils.goToPurchaseScreen(_from, "Buy credits");
        final Activity screen = purchaseScreen(_from);
        buyFirstPackage(screen);
        await(() -> ShadowDialog.getLatestDialog() != null && popupSays(R.string.purchase_failed));
        assertFalse(screen.isFinishing());
        assertEquals(0, _stub.billing.credits(_member));
    }

    /**
     * With credits_10 set as the store's purchase, the screen finishes with RESULT_OK, the stub
     * credits 10, nothing stays owned, and an ecommerce.purchase action carries the product id, an
     * order id starting 'GPA.' and the currency.
     */
    @Test
    public void paidPurchaseIsConfirmedCreditedAndThanked() throws Exception {
        StubStore.setPurchase("credits_10");
        NavigationUtils.goToPurchaseScreen(_from, R.string.system_message_no_credits_read);
        final Activity screen = purchaseScreen(_from);
        buyFirstPackage(screen);
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(10, _stub.billing.credits(_member));
        assertTrue(StubStore.owned().isEmpty());
        await(() -> _stub.analytics.actions.stream().anyMatch(action -> action.getKey().equals("ecommerce.purchase")));
        // The wait above has already seen at least one such action, so findFirst has a value.
        final JsonObject tracked = _stub.analytics.actions.stream()
                .filter(action -> action.getKey().equals("ecommerce.purchase")).findFirst().get().getValue();
        final JsonObject purchase = tracked.getAsJsonObject("purchase");
        assertEquals("credits_10", purchase.getAsJsonArray("products").get(0).getAsJsonObject().get("id").getAsString());
        assertTrue(purchase.getAsJsonObject("actionField").get("id").getAsString().startsWith("GPA."));
        assertEquals("USD", tracked.get("currencyCode").getAsString());

        // The handler is fed the purchase screen's result code directly, then shows the thanks
        // popup on the launcher.
        final SuccessPurchaseHandler handler = new SuccessPurchaseHandler();
        handler.onActivityResult(NavigationUtils.PURCHASE_REQUEST, shadowOf(screen).getResultCode(), null);
        handler.processSuccessPurchaseIfNeed(_from);
        assertTrue(popupSays(R.string.purchase_succeeded));
    }

    /**
     * 10 credits, and then 0 credits with auto-buy on, both dial straight away; the DirectCall
     * object is not kept, so constructing it is all that starts the flow.
     */
    @Test
    public void directCallWithEnoughCreditsOrAutoBuyDialsNumberAndToken() throws Exception {
        _stub.billing.setCredits(_member, 10);
        new DirectCall(_from, _member.id, 77, new BasicErrorHandler(_from), ApiServer.instance());
        assertTrue(awaitDialled(_from).matches("\\+18005550100,\\d{6}#"));

        _stub.billing.setCredits(_member, 0);
        _stub.billing.setAutoBuy(_member, true);
        new DirectCall(_from, _member.id, 77, new BasicErrorHandler(_from), ApiServer.instance());
        assertTrue(awaitDialled(_from).matches("\\+18005550100,\\d{6}#"));
    }

    /**
     * With 9 credits DirectCall opens the purchase screen under the direct-call banner; after
     * buying 10 the stub holds 9 + 10 = 19 credits.
     */
    @Test
    public void directCallWithTooFewCreditsOpensPurchaseAndCallsOnceBought() throws Exception {
        _stub.billing.setCredits(_member, 9);
        new DirectCall(_from, _member.id, 77, new BasicErrorHandler(_from), ApiServer.instance());
        await(() -> shadowOf(_from).peekNextStartedActivityForResult() != null);
        final Activity screen = purchaseScreen(_from);
        assertEquals(screen.getString(R.string.direct_call_purchase_credits_banner_text),
                ((TextView) screen.findViewById(R.id.message)).getText().toString());

        StubStore.setPurchase("credits_10");
        buyFirstPackage(screen);
        // The dial comes from the purchase screen, so its own started-activity queue is read, not
        // _from's.
        assertTrue(awaitDialled(screen).matches("\\+18005550100,\\d{6}#"));
        assertEquals(19, _stub.billing.credits(_member));
    }
}
