/*
 * Creates the ParameterItem for one profile row from its layout description and its current
 * criterion value. It extends Serializable, so factory objects can be written with Java
 * serialization.
 */
package com.elmelin.anastasiadate.views.client.profile.items;

import android.app.Activity;

import com.elmelin.anastasiadate.data.client.ParametersItemDescription;
import com.elmelin.anastasiadate.properties.CriterionDescription;
import com.elmelin.anastasiadate.widget.properties.OnItemClickListener;

import java.io.Serializable;

public interface ParameterItemFactory extends Serializable {
    ParameterItem create(Activity activity, ParametersItemDescription itemDescription, CriterionDescription description,
                         OnItemClickListener clickListener, ParameterItem.DataChangeListener dataChangeListener);
}
