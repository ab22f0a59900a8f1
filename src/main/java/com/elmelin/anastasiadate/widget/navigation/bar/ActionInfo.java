package com.elmelin.anastasiadate.widget.navigation.bar;

/**
 * An action bar button: what it does and its icon (0 keeps the layout's image).
 */
public class ActionInfo {
    /**
     * Run when the button is tapped.
     */
    private final Runnable _actionHandler;
    /**
     * A drawable resource id, or 0 to keep the layout's image.
     */
    private final int _buttonIconId;

    public ActionInfo(Runnable actionHandler, int buttonIconId) {
        _actionHandler = actionHandler;
        _buttonIconId = buttonIconId;
    }

    public Runnable actionHandler() {
        return _actionHandler;
    }

    public int buttonIconId() {
        return _buttonIconId;
    }
}
