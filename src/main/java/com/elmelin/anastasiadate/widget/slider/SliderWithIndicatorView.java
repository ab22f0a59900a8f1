/*
 * Hosts a ViewPager that pages through a caller-supplied list of views, with a row of dots over
 * its bottom edge: one per page, the current one white. setViews fills the shared view list, wires
 * each view's click to the item listener with its index, and installs an adapter that shows those
 * same view objects. The dots are rebuilt whenever the page changes, the views are set or the
 * selection is set.
 */
package com.elmelin.anastasiadate.widget.slider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through given views, one at a time, with a dot for each page below.
 */
public class SliderWithIndicatorView extends FrameLayout {
    private final ViewPager _pager;
    private final LinearLayout _indicators;
    /**
     * Read by both the adapter and updateIndicators; setViews replaces its content and installs a
     * fresh adapter each time.
     */
    private final List<View> _views = new ArrayList<>();
    private OnItemClickListener _onItemClick;

    public SliderWithIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _pager = new ViewPager(context);
        // Gives the pager a unique id, since views without one are skipped when the hierarchy
        // saves its state.
        _pager.setId(View.generateViewId());
        addView(_pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _indicators = new LinearLayout(context);
        // Added after the pager so the FrameLayout draws the dots on top of it, centred along the
        // bottom.
        addView(_indicators, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        _pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicators();
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        _onItemClick = listener;
    }

    public void setViews(List<? extends View> views) {
        _views.clear();
        _views.addAll(views);
        for (int i = 0; i < _views.size(); i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            _views.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (_onItemClick != null) {
                        _onItemClick.onItemClickListener(position);
                    }
                }
            });
        }
        // Each page is the caller's view object itself, so clicks and state set on it carry over
        // into the pager.
        _pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return _views.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final View view = _views.get(position);
                // A view can have only one parent; if it is still attached anywhere it is detached
                // first, otherwise addView would throw IllegalStateException.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }
        });
        // The dots are rebuilt from scratch because the page count may have changed.
        updateIndicators();
    }

    public int selectedIndex() {
        return _pager.getCurrentItem();
    }

    public void setSelection(int index) {
        _pager.setCurrentItem(index);
        // Redraws the dots here as well, so they are right even when no page-change callback
        // fires.
        updateIndicators();
    }

    public void setNeedShowIndicators(boolean show) {
        _indicators.setVisibility(show ? VISIBLE : GONE);
    }

    private void updateIndicators() {
        _indicators.removeAllViews();
        // 8 dp in pixels; on a density-2.0 screen size is 16, giving 16-pixel dots with 8-pixel
        // side margins and 16-pixel top and bottom margins.
        final int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < _views.size(); i++) {
            final GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // Only the dot at the pager's current index is white; with an empty list no dots are
            // drawn.
            dot.setColor(i == _pager.getCurrentItem() ? Color.WHITE : Color.GRAY);
            final View indicator = new View(getContext());
            indicator.setBackground(dot);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            _indicators.addView(indicator, params);
        }
    }
}
