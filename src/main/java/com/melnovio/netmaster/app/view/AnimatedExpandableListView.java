package com.melnovio.netmaster.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list shown at its full height inside a scrolling page, whose rows fade in as a
 * group expands.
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
        expandGroup(group, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /**
     * Adapter whose child rows fade in when first shown.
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
            View view = createChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (view != convertView) {
                AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                fade.setDuration(500);
                view.startAnimation(fade);
            }
            return view;
        }
    }
}
