package com.elmelin.anastasiadate.data.client;

/**
 * A row edited in place, optionally checked by a validator.
 */
public class EditableParametersItemDescription extends ParametersItemDescription {
    private final ItemErrorValidator _validator;

    /**
     * With no validator, every value is accepted.
     */
    public EditableParametersItemDescription(String title, int iconResId) {
        this(title, iconResId, null);
    }

    public EditableParametersItemDescription(String title, int iconResId, ItemErrorValidator validator) {
        super(title, iconResId);
        _validator = validator;
    }

    /**
     * The validator, or null when any value is accepted.
     */
    public ItemErrorValidator validator() {
        return _validator;
    }
}
