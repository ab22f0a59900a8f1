/*
 * Immutable value holding a screen's action bar buttons plus an optional title and subtitle; a
 * null title or subtitle makes the matching isTitleEnable or isSubTitleEnable return false.
 */
package com.elmelin.anastasiadate.widget.styles;

import java.io.Serializable;

/**
 * What a screen shows in the action bar: its buttons and, if any, title and subtitle.
 */
public class ActionBarDescription implements Serializable {
    private final ActionBarButtonIcon[] _buttons;
    private final String _title;
    private final String _subTitle;

    public ActionBarDescription(ActionBarButtonIcon[] buttons) {
        this(buttons, null, null);
    }

    public ActionBarDescription(ActionBarButtonIcon[] buttons, String title, String subTitle) {
        _buttons = buttons;
        _title = title;
        _subTitle = subTitle;
    }

    public ActionBarButtonIcon[] buttons() {
        // Returns the caller's array itself, so changes made to it show through here.
        return _buttons;
    }

    public boolean isTitleEnable() {
        return _title != null;
    }

    public String title() {
        return _title;
    }

    public boolean isSubTitleEnable() {
        return _subTitle != null;
    }

    public String subTitle() {
        return _subTitle;
    }
}
