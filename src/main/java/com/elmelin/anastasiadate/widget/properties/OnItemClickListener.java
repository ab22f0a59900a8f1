package com.elmelin.anastasiadate.widget.properties;

import java.io.Serializable;

/**
 * Hears clicks on the rows of a property list; T is the kind of description the rows show.
 */
public interface OnItemClickListener<T> extends Serializable {
    /**
     * Implementations must be serializable, with whatever they capture.
     */
    void onItemClick(Item item);
}
