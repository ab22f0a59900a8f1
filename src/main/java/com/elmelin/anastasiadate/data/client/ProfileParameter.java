package com.elmelin.anastasiadate.data.client;

import android.app.Activity;

import com.elmelin.anastasiadate.properties.CriterionDescription;
import com.elmelin.anastasiadate.views.client.profile.items.ParameterItem;
import com.elmelin.anastasiadate.views.client.profile.items.ParameterItemFactory;
import com.elmelin.anastasiadate.widget.properties.OnItemClickListener;

import java.io.Serializable;

/**
 * One editable parameter of the client's profile: its value, the look of its row, and who hears
 * of clicks and changes. The key names the value on the server; the change listener reads it.
 */
public class ProfileParameter implements Serializable {
    private final CriterionDescription _description;
    private final ParameterItemFactory _factory;
    private final ParametersItemDescription _itemDescription;
    private final OnItemClickListener _clickListener;
    private final ParameterItem.DataChangeListener _changeListener;

    /**
     * The description, factory and both listeners are kept in a Serializable object, so each must
     * be serializable itself.
     */
    public ProfileParameter(CriterionDescription description, ParameterItemFactory factory,
                            ParametersItemDescription itemDescription, OnItemClickListener clickListener,
                            String key, ParameterItem.DataChangeListener changeListener) {
        _description = description;
        _factory = factory;
        _itemDescription = itemDescription;
        _clickListener = clickListener;
        _changeListener = changeListener;
    }

    /**
     * Each call makes a new row view; the parameter keeps no view of its own.
     */
    public ParameterItem createView(Activity activity) {
        return _factory.create(activity, _itemDescription, _description, _clickListener, _changeListener);
    }
}
