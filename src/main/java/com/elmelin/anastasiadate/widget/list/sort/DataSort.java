package com.elmelin.anastasiadate.widget.list.sort;

import android.content.Context;

import java.io.Serializable;

/**
 * One ordering a list offers: key() is what is stored and sent, fromString() reads a key back.
 */
public interface DataSort extends Serializable {
    String key();

    /**
     * Called on any instance to turn a stored key, as given by key(), back into an ordering.
     */
    DataSort fromString(String sortOrdering);

    String title(Context context);

    /**
     * Name of the preferences the chosen ordering is saved in.
     */
    String preferencesSortKey();
}
