package com.elmelin.anastasiadate.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Dials a number at once through the phone's dialer.
 */
public class PhoneCall {
    /**
     * The number must be URI-encoded already. Throws when no dialer app can take the call.
     */
    public PhoneCall(Context context, long clientId, long ladyId, String encodedNumber) throws IllegalAccessException {
        // ACTION_CALL dials without confirmation and needs CALL_PHONE (see
        // PermissionManager.checkDirectCallPermission).
        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + encodedNumber));
        // A missing dialer is checked before starting, so it surfaces as the declared exception.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new IllegalAccessException("No dialer");
        }
        // A non-activity context needs a task of its own.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
