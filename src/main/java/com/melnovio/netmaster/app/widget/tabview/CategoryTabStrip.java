/*
 * Builds one equal-width image tab per pager page and keeps the tabs' selected state in step with
 * the pager, on taps and on swipes alike.
 */
package com.melnovio.netmaster.app.widget.tabview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * One icon tab per page of a ViewPager, the page title being the icon's resource id. A tap
 * selects the page.
 */
public class CategoryTabStrip extends LinearLayout {
    public CategoryTabStrip(Context context) {
        this(context, null);
    }

    public CategoryTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(final ViewPager pager) {
        PagerAdapter adapter = pager.getAdapter();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int page = i;
            ImageView tab = new ImageView(getContext());
            // Each page title must be the decimal text of a drawable resource id; any other text
            // makes parseInt throw.
            tab.setImageResource(Integer.parseInt(adapter.getPageTitle(i).toString()));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            // A width of 0 with weight 1 splits the strip evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // The listener reports only later changes, so the current page is marked here.
        select(pager.getCurrentItem());
    }

    private void select(int page) {
        for (int i = 0; i < getChildCount(); i++) {
            // The selected state lets a state-list drawable show which tab is chosen.
            getChildAt(i).setSelected(i == page);
        }
    }
}
