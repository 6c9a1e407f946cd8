/*
 * Subclasses pass their layout resource to the constructor; onCreate sets it as the content view,
 * so after super.onCreate their views can be looked up.
 */
package com.melnovio.netmaster.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Activity that shows the layout given to its constructor.
 */
public class BaseActivity extends FragmentActivity
{
    private int layoutRes;

    public BaseActivity(int layoutRes)
    {
        this.layoutRes = layoutRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
    }
}
