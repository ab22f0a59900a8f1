package com.elmelin.anastasiadate.views.profile.tabbed.photos.slider;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages made by a factory, one per item; new data rebuilds all pages.
 */
public class SliderAdapter<T> extends PagerAdapter {
    private final SliderPageFactory<T> _factory;
    private List<T> _data;

    public SliderAdapter(List data, SliderPageFactory<T> factory) {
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
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
