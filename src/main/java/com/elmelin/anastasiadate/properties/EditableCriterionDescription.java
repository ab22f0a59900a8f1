package com.elmelin.anastasiadate.properties;

import android.text.TextUtils;

public class EditableCriterionDescription extends CriterionDescription {
    private String _value;

    public EditableCriterionDescription(String title, String value) {
        super(title);
        _value = value;
    }

    public void setValue(String value) {
        _value = value;
    }

    @Override
    public String valueText() {
        return TextUtils.isEmpty(_value) ? null : _value;
    }

    @Override
    protected String requestValue() {
        return _value;
    }
}
