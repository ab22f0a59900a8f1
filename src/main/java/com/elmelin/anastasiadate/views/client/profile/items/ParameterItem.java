/*
 * Builds one profile row view from a ParametersItemDescription and wires it up. A tap on the row
 * hands this item to the shared click listener. Whoever changes the value calls onValueChanged,
 * which redraws the value through the subclass's showValue and then tells the data change
 * listener. Subclasses decide only how the value is drawn, and text supplies the fallback shown
 * while a criterion has no value.
 */
package com.elmelin.anastasiadate.views.client.profile.items;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.client.ParametersItemDescription;
import com.elmelin.anastasiadate.properties.CriterionDescription;
import com.elmelin.anastasiadate.widget.properties.Item;
import com.elmelin.anastasiadate.widget.properties.OnItemClickListener;

import java.io.Serializable;

/**
 * One row of the client's profile: icon, title and value; a click goes to the click listener.
 */
public abstract class ParameterItem implements Item {
    public interface DataChangeListener extends Serializable {
        void onDataChanged();
    }

    private final View _view;
    /**
     * onValueChanged calls this listener without a null check, so it must be given whenever values
     * can change.
     */
    private final DataChangeListener _dataChangeListener;

    protected ParameterItem(Activity activity, ParametersItemDescription itemDescription,
                            final OnItemClickListener clickListener, DataChangeListener dataChangeListener) {
        // Inflated with no parent, so the layout attributes on the layout file's root are not
        // applied here.
        _view = LayoutInflater.from(activity).inflate(R.layout.view_client_parameter, null);
        _dataChangeListener = dataChangeListener;
        ((ImageView) _view.findViewById(R.id.parameter_icon)).setImageResource(itemDescription.iconResId());
        ((TextView) _view.findViewById(R.id.parameter_title)).setText(itemDescription.title());
        _view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(ParameterItem.this);
            }
        });
    }

    @Override
    public void setType(Type type) {
        // The first and the last row get extra space at the edges of the list.
        final int padding = _view.getPaddingLeft();
        // All four sides reuse the left padding, which is never changed, so repeated calls never
        // grow it. With left padding 16, a Top row gets 32 above and 16 below, a Bottom row 16
        // above and 32 below, and any other row 16 on every side.
        _view.setPadding(padding, type == Type.Top ? padding * 2 : padding, padding,
                type == Type.Bottom ? padding * 2 : padding);
    }

    @Override
    public View getView() {
        return _view;
    }

    @Override
    public void onValueChanged() {
        showValue();
        // The row is redrawn before the listener hears of the change.
        _dataChangeListener.onDataChanged();
    }

    protected abstract void showValue();

    protected static String text(CriterionDescription description, String whenNotSet) {
        // With valueText() null the fallback is returned, so an unset height shows the given
        // default text instead of "null".
        return description.valueText() == null ? whenNotSet : description.valueText();
    }
}
