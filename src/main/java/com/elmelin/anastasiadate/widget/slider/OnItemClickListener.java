/*
 * Callback that receives the index of a tapped slider item.
 */
package com.elmelin.anastasiadate.widget.slider;

public interface OnItemClickListener {
    void onItemClickListener(int position);
}
