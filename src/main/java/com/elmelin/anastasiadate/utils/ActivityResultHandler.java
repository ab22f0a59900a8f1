package com.elmelin.anastasiadate.utils;

import android.content.Intent;

import java.io.Serializable;

/**
 * Hands an activity result to handleActivityResult at once while the controller is active, else
 * keeps it until the controller's next onActivate().
 */
public abstract class ActivityResultHandler implements Serializable {
    /**
     * Transient, so a result held while the handler is serialized is lost.
     */
    private transient boolean _pending;
    private transient int _requestCode;
    private transient int _resultCode;
    private transient Intent _data;

    protected abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    public void onActivityResult(int requestCode, int resultCode, Intent data, boolean isActive) {
        if (isActive) {
            handleActivityResult(requestCode, resultCode, data);
            return;
        }
        // Only the last result is kept. A second one before onActivate() replaces the first.
        _pending = true;
        _requestCode = requestCode;
        _resultCode = resultCode;
        _data = data;
    }

    public void onActivate() {
        if (_pending) {
            // Cleared before handling, so a re-entrant onActivate() can't deliver the result
            // twice.
            _pending = false;
            handleActivityResult(_requestCode, _resultCode, _data);
            // Drops the Intent once it has been handled.
            _data = null;
        }
    }
}
