package com.elmelin.anastasiadate.dispatch.facebook;

import android.app.Activity;
import android.content.Intent;

import com.elmelin.anastasiadate.stubs.SignInStandIn;
import com.welrotec.mdtlib.functional.Continuation;

import java.util.concurrent.CancellationException;

/**
 * Facebook sign-in: opens the sign-in screen and turns its answer into an access token.
 */
public class FacebookManager {
    /**
     * onActivityResult picks its answer by this code, so no other request of the activity may use
     * it.
     */
    private static final int REQUEST_CODE = 64206;

    public void login(Activity activity) {
        activity.startActivityForResult(SignInStandIn.intent(activity, SignInStandIn.FACEBOOK), REQUEST_CODE);
    }

    /**
     * Ignores the results of other requests; a cancelled sign-in ends in a CancellationException.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Continuation<String> tokenContinuation) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        final SignInStandIn.Account account = SignInStandIn.result(resultCode, data);
        // No account in the result counts as a cancelled sign-in.
        if (account == null) {
            tokenContinuation.catchException(new CancellationException());
        } else {
            tokenContinuation.receive(account.token);
        }
    }

    /**
     * The e-mail of the token's Facebook profile, or null when it has none.
     */
    public String profileEmail(String token) {
        // Null both when verify finds no account for the token and when the account has no e-mail.
        final SignInStandIn.Account account = SignInStandIn.verify(SignInStandIn.FACEBOOK, token);
        return account == null ? null : account.email;
    }
}
