/*
 * A free-text criterion whose value is shown and sent only when it is not empty; the title passed
 * to the constructor is not kept.
 */
package com.elmelin.anastasiadate.properties;

import android.text.TextUtils;

import com.elmelin.anastasiadate.data.search.SerializablePair;

import java.util.ArrayList;
import java.util.List;

/**
 * A text edited in place; the title is the row's.
 */
public class EditableCriterionDescription extends CriterionDescription {
    private String _value;

    public EditableCriterionDescription(String title, String value) {
        _value = value;
    }

    public void setValue(String value) {
        _value = value;
    }

    @Override
    public String valueText() {
        // Null and an empty value both count as not set, so a cleared field shows as unset and
        // sends no parameter.
        return TextUtils.isEmpty(_value) ? null : _value;
    }

    @Override
    public List<SerializablePair<String, String>> requestParameters(String key) {
        final List<SerializablePair<String, String>> list = new ArrayList<>();
        if (!TextUtils.isEmpty(_value)) {
            list.add(new SerializablePair<>(key, _value));
        }
        return list;
    }
}
