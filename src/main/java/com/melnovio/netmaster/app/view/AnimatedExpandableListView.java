/*
 * An ExpandableListView that measures itself as tall as all its rows, so an enclosing scroll view
 * does the scrolling. It comes with an adapter base class that passes child rows and counts to two
 * abstract methods.
 */
package com.melnovio.netmaster.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list shown at its full height inside a scrolling page.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The optimizing step for a group expands that group.
     */
    public void setOptimizingState(int group) {
        // The true flag asks ExpandableListView to animate the expansion.
        expandGroup(group, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that the 30 size bits of a MeasureSpec can
        // hold. AT_MOST with that size lets the list measure every row and take their total
        // height, whatever height the parent offered.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /**
     * Adapter whose child rows and counts come from createChildView and getGroupChildCount.
     */
    public abstract static class ExpandableBaseAdapter extends BaseExpandableListAdapter {

        public abstract View createChildView(int groupPosition, int childPosition, boolean isLastChild,
                                             View convertView, ViewGroup parent);

        public abstract int getGroupChildCount(int groupPosition);

        @Override
        public int getChildrenCount(int groupPosition) {
            return getGroupChildCount(groupPosition);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            return createChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }
    }
}
