/*
 * PagerAdapter whose key object for each page is the page view itself. A map from live page to
 * item lets callers look up the item a page shows.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.photos.slider;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages made by a factory, one per item; new data rebuilds all pages.
 */
public class SliderAdapter<T> extends PagerAdapter {
    private final SliderPageFactory<T> _factory;
    private List<T> _data;
    /**
     * Holds only pages that are currently instantiated; destroyItem removes them.
     */
    private final Map<Object, T> _pages = new HashMap<>();

    public SliderAdapter(List data, SliderPageFactory<T> factory) {
        // The data is copied, so later changes to the caller's list don't alter the count until
        // updateData is called.
        _data = new ArrayList<T>(data);
        _factory = factory;
    }

    public void updateData(List data) {
        _data = new ArrayList<T>(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View page = _factory.create(_data.get(position));
        _pages.put(page, _data.get(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        _pages.remove(object);
        container.removeView((View) object);
    }

    /**
     * The item the page was made for, also when the data has changed since.
     */
    public T item(Object page) {
        return _pages.get(page);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This test holds because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
