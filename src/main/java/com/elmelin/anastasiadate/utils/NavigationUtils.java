package com.elmelin.anastasiadate.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.dispatch.correspondence.LettersStorage;
import com.elmelin.anastasiadate.dispatch.google.GoogleAccount;
import com.elmelin.anastasiadate.functional.Action;
import com.elmelin.anastasiadate.views.client.profile.ClientProfileViewController;
import com.elmelin.anastasiadate.views.correspondence.details.DetailedLetterViewController;
import com.elmelin.anastasiadate.views.join.JoinViewController;
import com.elmelin.anastasiadate.views.ladies.OnlineLadiesViewController;
import com.elmelin.anastasiadate.views.ladies.SearchSettingsViewController;
import com.elmelin.anastasiadate.views.login.AccountLinkViewController;
import com.elmelin.anastasiadate.views.presents.photo.PhotoViewController;
import com.elmelin.anastasiadate.views.profile.ProfileViewController;
import com.elmelin.anastasiadate.views.purchase.PurchaseViewController;
import com.welrotec.mdtlib.views.ViewControllerLifecycle;
import com.welrotec.mdtlib.views.interfaces.ViewController;

/**
 * Opens the app's screens.
 */
public final class NavigationUtils {
    /** The purchase screen answers RESULT_OK once the account was credited. */
    public static final int PURCHASE_REQUEST = 15;

    private NavigationUtils() {
    }

    /**
     * With no action, the purchase screen closes once the account is credited.
     */
    public static void goToPurchaseScreen(Activity activity, int messageResId) {
        goToPurchaseScreen(activity, null, messageResId);
    }

    /**
     * The action runs once the bought credits are on the account, in place of closing the screen.
     */
    public static void goToPurchaseScreen(Activity activity, Action afterAccountCredited, int messageResId) {
        // Started for a result under PURCHASE_REQUEST, so the opening screen's onActivityResult
        // gets the answer. The activity must not be null, because it resolves the message.
        AnastasiaDateActivity.startWithControllerForResult(AnastasiaDateActivity.class,
                new PurchaseViewController(activity.getString(messageResId), afterAccountCredited), PURCHASE_REQUEST,
                activity);
    }

    /**
     * Without an activity there is nothing to open the screen from.
     */
    public static void goToPurchaseScreen(Activity activity, String message) {
        // This overload, unlike the others, accepts a null activity and then does nothing.
        if (activity != null) {
            AnastasiaDateActivity.startWithControllerForResult(AnastasiaDateActivity.class,
                    new PurchaseViewController(message, null), PURCHASE_REQUEST, activity);
        }
    }

    /**
     * The context may be an application's, so the screen may start a task of its own.
     */
    public static void goToOnlineLadies(Context context) {
        // The intent is built by hand rather than through startWithController, because the context
        // need not be an Activity.
        final Intent intent = new Intent(context, AnastasiaDateActivity.class);
        ViewControllerLifecycle.putController(intent, new OnlineLadiesViewController());
        // Starting an activity from a non-activity context fails without this flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void goToSearchSettings(Activity activity) {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new SearchSettingsViewController(), activity);
    }

    public static void goToJoinViewController(Activity activity) {
        // A null target means the main screen opens after joining.
        goToJoinViewController(activity, null);
    }

    /**
     * After joining or logging in, the given screen opens (the main screen when null).
     */
    public static void goToJoinViewController(Activity activity, ViewController after) {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new JoinViewController(after), activity);
    }

    /**
     * The token goes to the link screen under the provider name "facebook".
     */
    public static void goToFacebookLinkViewController(Activity activity, String token) {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class,
                new AccountLinkViewController("facebook", token, R.layout.view_facebook_link), activity);
    }

    /**
     * The account must not be null. Only its ID token is passed on.
     */
    public static void goToGoogleLinkViewController(Activity activity, GoogleAccount account) {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class,
                new AccountLinkViewController("google", account.idToken(), R.layout.view_google_link), activity);
    }

    /**
     * The letter on a screen of its own (no main screen to close it), its neighbours from the storage.
     * Opened from another letter's screen: it answers that screen (request 6), so that the chain of
     * letter screens closes together.
     */
    public static void goToDetailedLetter(Activity activity, Letter letter, LettersStorage storage) {
        AnastasiaDateActivity.startWithControllerForResult(AnastasiaDateActivity.class,
                new DetailedLetterViewController(letter, storage, null), 6, activity);
    }

    /**
     * The client's own profile in a screen of its own, with no main screen behind it.
     */
    public static void goToClientProfile(Activity activity) {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new ClientProfileViewController(null), activity);
    }

    public static void goToProfile(Activity activity, MemberProfile profile) {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new ProfileViewController(profile), activity);
    }

    /**
     * Opens by id alone, for when no profile object is at hand.
     */
    public static void goToProfile(Activity activity, long ladyId) {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new ProfileViewController(ladyId), activity);
    }

    /**
     * Without an activity there is nothing to open the photo from.
     */
    public static void goToPhotoView(Activity activity, String photoUrl) {
        // A null activity is ignored silently.
        if (activity != null) {
            AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new PhotoViewController(photoUrl), activity);
        }
    }
}
