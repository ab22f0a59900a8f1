package com.welrotec.mdtlib.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p>
 *     One row of a list: it inflates its layout once and shows each data it is bound to.
 * </p>
 */
public abstract class ListItem<T> {
    private View _view;
    private T _data;

    protected abstract int getItemLayoutId();

    /**
     * Shows the bound data on the view.
     */
    protected abstract void update();

    View bind(ViewGroup parent, T data) {
        if (_view == null) {
            // Inflated against the parent so it gets the parent's layout params, but it is not
            // attached; the list attaches it.
            _view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
            // The tag lets the adapter find this item again from a recycled view.
            _view.setTag(this);
        }
        _data = data;
        update();
        return _view;
    }

    public View getView() {
        return _view;
    }

    public T getData() {
        return _data;
    }

    /**
     * Valid only after the first bind has made the view.
     */
    public Context getContext() {
        return _view.getContext();
    }
}
