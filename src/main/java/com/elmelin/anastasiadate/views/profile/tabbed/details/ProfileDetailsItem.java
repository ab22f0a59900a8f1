/*
 * Inflates one details cell and writes a DetailsData's label and value into it; getItem hands back
 * the inflated view for adding to a container.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.details;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.welrotec.mdtlib.utils.LayoutUtils;

/**
 * A cell of a label over its value.
 */
public class ProfileDetailsItem {
    private final View _item;

    public ProfileDetailsItem(Context context, DetailsData data) {
        // A new view is inflated per item; nothing is recycled.
        _item = LayoutUtils.inflateLayout(context, R.layout.profile_details_item);
        ((TextView) _item.findViewById(R.id.details_label)).setText(data.label());
        ((TextView) _item.findViewById(R.id.details_value)).setText(data.value());
    }

    public View getItem() {
        return _item;
    }
}
