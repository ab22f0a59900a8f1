package com.elmelin.anastasiadate.data.client;

import java.io.Serializable;

/**
 * How a row of the client's profile looks: its title and icon.
 */
public abstract class ParametersItemDescription implements Serializable {
    /**
     * The class is Serializable, so subclasses must keep every field serializable too.
     */
    private final String _title;
    private final int _iconResId;

    protected ParametersItemDescription(String title, int iconResId) {
        _title = title;
        _iconResId = iconResId;
    }

    public String title() {
        return _title;
    }

    public int iconResId() {
        return _iconResId;
    }
}
