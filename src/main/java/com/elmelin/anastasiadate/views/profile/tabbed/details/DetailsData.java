/*
 * Immutable pair of a detail's label and value text, which ProfileDetailsItem reads to fill one
 * cell.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.details;

/**
 * A label and its value.
 */
public class DetailsData {
    private final String _label;
    private final String _value;

    public DetailsData(String label, String value) {
        _label = label;
        _value = value;
    }

    public String label() {
        return _label;
    }

    public String value() {
        return _value;
    }
}
