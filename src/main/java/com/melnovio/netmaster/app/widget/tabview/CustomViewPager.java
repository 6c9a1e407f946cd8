/*
 * Adds nothing to ViewPager beyond the two constructors, so it acts as a plain ViewPager and can
 * be declared in layout XML.
 */
package com.melnovio.netmaster.app.widget.tabview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The main screen's page container.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
