package com.elmelin.anastasiadate.dispatch.google;

import android.app.Activity;
import android.content.Intent;

import com.elmelin.anastasiadate.stubs.SignInStandIn;
import com.welrotec.mdtlib.functional.Continuation;

import java.util.concurrent.CancellationException;

/**
 * Google sign-in: opens the account picker and turns its answer into a GoogleAccount.
 */
public class GoogleLoginManager {
    /**
     * onActivityResult picks its answer by this code, so no other request of the activity may use
     * it.
     */
    private static final int REQUEST_CODE = 9001;

    public void login(Activity activity) {
        activity.startActivityForResult(SignInStandIn.intent(activity, SignInStandIn.GOOGLE), REQUEST_CODE);
    }

    /**
     * Ignores the results of other requests; a cancelled sign-in ends in a CancellationException.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Continuation<GoogleAccount> continuation) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        final SignInStandIn.Account account = SignInStandIn.result(resultCode, data);
        // No account in the result counts as a cancelled sign-in.
        if (account == null) {
            continuation.catchException(new CancellationException());
        } else {
            // The account's token becomes the id token.
            continuation.receive(new GoogleAccount(account.token, account.email, account.name));
        }
    }
}
