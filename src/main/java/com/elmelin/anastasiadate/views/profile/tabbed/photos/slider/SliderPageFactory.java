/*
 * Builds the page view that a SliderAdapter shows for one item.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.photos.slider;

import android.view.View;

public interface SliderPageFactory<T> {
    View create(T item);
}
