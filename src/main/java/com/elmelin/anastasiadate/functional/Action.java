package com.elmelin.anastasiadate.functional;

import android.app.Activity;
import android.os.Bundle;

import java.io.Serializable;

/**
 * A follow-up run once, e.g. after the account has been credited.
 */
public interface Action extends Serializable {
    /**
     * Fields of implementations must be Serializable as well, or saving them fails.
     */
    void doIt(Activity activity, Bundle arguments);
}
