package com.elmelin.anastasiadate.properties;

import com.elmelin.anastasiadate.data.search.SerializablePair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A value of the profile the member picks or edits, with the title of its picker.
 */
public abstract class CriterionDescription implements Serializable {
    private final String _title;

    protected CriterionDescription(String title) {
        _title = title;
    }

    public String title() {
        return _title;
    }

    /**
     * The value as shown to the member, or null when it is not set.
     */
    public abstract String valueText();

    /**
     * The value to send: the key with the value, or an empty list when it is not set.
     */
    public List<SerializablePair<String, String>> requestParameters(String key) {
        final List<SerializablePair<String, String>> list = new ArrayList<>();
        final String value = requestValue();
        if (value != null && !value.isEmpty()) {
            list.add(new SerializablePair<>(key, value));
        }
        return list;
    }

    protected abstract String requestValue();
}
