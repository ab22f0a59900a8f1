package com.elmelin.anastasiadate.data.client;

/**
 * A row whose value is picked; the default text is shown while no value is set.
 */
public class SimpleParametersItemDescription extends ParametersItemDescription {
    private final String _defaultValueText;

    public SimpleParametersItemDescription(String title, int iconResId, String defaultValueText) {
        super(title, iconResId);
        _defaultValueText = defaultValueText;
    }

    /**
     * Shown in place of the value while none is set.
     */
    public String defaultValueText() {
        return _defaultValueText;
    }
}
