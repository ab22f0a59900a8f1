/*
 * Creates picker-style profile rows: an anonymous ParameterItem whose value text is the
 * criterion's valueText, or the description's default text while that is null.
 */
package com.elmelin.anastasiadate.views.client.profile.items;

import android.app.Activity;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.client.ParametersItemDescription;
import com.elmelin.anastasiadate.data.client.SimpleParametersItemDescription;
import com.elmelin.anastasiadate.properties.CriterionDescription;
import com.elmelin.anastasiadate.widget.properties.OnItemClickListener;

/**
 * Rows whose value is chosen in a picker: they show the value, or the default text while none is
 * set.
 */
public class PickerParameterItemFactory implements ParameterItemFactory {
    @Override
    public ParameterItem create(Activity activity, final ParametersItemDescription itemDescription,
                                final CriterionDescription description, OnItemClickListener clickListener,
                                ParameterItem.DataChangeListener dataChangeListener) {
        // itemDescription must be a SimpleParametersItemDescription. The cast runs in showValue,
        // which create calls at once, so any other type fails right here with ClassCastException.
        final ParameterItem item = new ParameterItem(activity, itemDescription, clickListener, dataChangeListener) {
            @Override
            protected void showValue() {
                ((TextView) getView().findViewById(R.id.parameter_value)).setText(
                        text(description, ((SimpleParametersItemDescription) itemDescription).defaultValueText()));
            }
        };
        // Shows the starting value. Later changes are redrawn through onValueChanged, which reads
        // the same description object again.
        item.showValue();
        return item;
    }
}
