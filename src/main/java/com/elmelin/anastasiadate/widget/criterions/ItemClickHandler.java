package com.elmelin.anastasiadate.widget.criterions;

import android.app.Activity;

import com.elmelin.anastasiadate.properties.CriterionDescription;
import com.elmelin.anastasiadate.widget.properties.Item;

import java.io.Serializable;

/**
 * Opens the editor of a clicked row. While a picker is open the handlers are disabled, so a second
 * click opens no second picker.
 */
public abstract class ItemClickHandler implements Serializable {
    /**
     * One flag for all handlers of every kind. Being static, it is not part of any serialized
     * handler.
     */
    private static boolean _enabled = true;

    public static void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    protected static boolean isEnabled() {
        return _enabled;
    }

    public abstract void handle(Activity activity, Item item, CriterionDescription description, FocusCleaner focusCleaner);
}
