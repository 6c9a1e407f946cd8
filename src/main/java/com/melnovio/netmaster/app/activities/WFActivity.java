/*
 * Hosts up to three pages (tools, Wi-Fi and settings fragments) in a view pager with a tab strip,
 * and runs the floating speed window, location tracking and event tracking around the activity
 * lifecycle. onCreate reports the saved settings to the event tracker, turns on prompt
 * suppression, hides the floating window and registers a home-key receiver. onDestroy reverses
 * that suppression and unregisters the receiver. The fragments list is shared by the adapter and
 * the tab selection logic. An intent action of "CONNECT" opens page 1 (Wi-Fi), both at creation
 * and for later intents; any other action opens page 0.
 */
package com.melnovio.netmaster.app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.dialog.RateDialogHelper;
import com.melnovio.netmaster.app.notify.FloatingSpeedWindow;
import com.melnovio.netmaster.app.tool.SettingFragment;
import com.melnovio.netmaster.app.tool.ToolFragment;
import com.melnovio.netmaster.app.tool.WifiFragment;
import com.melnovio.netmaster.app.widget.tabview.CategoryTabStrip;
import com.melnovio.netmaster.app.widget.tabview.CustomViewPager;
import com.melnovio.netmaster.base.BaseActivity;
import com.melnovio.netmaster.stats.EventTracker;
import com.melnovio.netmaster.utils.CommonHelper;
import com.melnovio.netmaster.utils.LocationTracker;
import com.melnovio.speedwifilibrary.api.SpeedWiFiManager;

import java.util.ArrayList;
import java.util.List;

public class WFActivity extends BaseActivity
{
    /**
     * Page to select: 1 when the intent action is "CONNECT", otherwise 0.
     */
    private int tabIndex;
    private CustomViewPager viewPager;
    private CategoryTabStrip tabStrip;
    private PageAdapter pageAdapter;
    /**
     * Makes sure wifiFragment.onFirstWindowFocus runs at most once for each activity instance.
     */
    private boolean focusHandled = false;
    /**
     * Used to pass on permission results and the first window focus. It stays null after a restore
     * if no WifiFragment was recreated.
     */
    private WifiFragment wifiFragment;
    /**
     * Backs PageAdapter, and its order is the page order. onCreate fills it once before the
     * adapter is attached.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Indexed by page position in getPageTitle, so it only covers positions 0 to 2.
     */
    private int[] tabIcons = {
            R.drawable.wfsdk_tab_toolbox_icon, R.drawable.wfsdk_tab_wifi_icon,
            R.drawable.wfsdk_tab_setting_icon
    };

    public WFActivity()
    {
        super(R.layout.wfsdk_activity_main);
    }

    /**
     * On page 0, back first shows the floating window if that setting is on, then finishes through
     * super. On any other page it only jumps back to page 0 and shows nothing.
     */
    @Override
    public void onBackPressed()
    {
        if (CommonHelper.isShowFloating() && viewPager.getCurrentItem() == 0)
        {
            FloatingSpeedWindow.getInstance().show();
        }

        if (viewPager.getCurrentItem() != 0)
        {
            viewPager.setCurrentItem(0);
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        EventTracker.getInstance().startSession();
        EventTracker.getInstance().setSdkStatus(SpeedWiFiManager.getSdkStatus());
        EventTracker.getInstance().setSdkConfig(SpeedWiFiManager.getSdkConfig());
        EventTracker.getInstance().setFloatingEnabled(CommonHelper.isShowFloating());
        EventTracker.getInstance().setFreeApNotificationEnabled(CommonHelper.isShowFreeApNotification());
        EventTracker.getInstance().setNotificationEnabled(CommonHelper.isShowNotification());
        EventTracker.getInstance().setDataUsageEnabled(CommonHelper.isShowDataUsageNotification());
        CommonHelper.setPromptSuppressed(true);

        FloatingSpeedWindow.getInstance().hide();
        // Registered here and unregistered in onDestroy. The two calls must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // After a restore, the fragment manager has already recreated the fragments, so the
        // existing instances are collected instead of creating duplicates. Page order then follows
        // the order getFragments returns, and fragments of any other type are skipped.
        if (savedInstanceState != null)
        {
            List<Fragment> oldList = getSupportFragmentManager().getFragments();

            if (oldList != null)
            {
                for (int i = 0; i < oldList.size(); i++)
                {
                    Fragment f = oldList.get(i);

                    if (f instanceof WifiFragment)
                    {
                        fragments.add(f);
                        wifiFragment = (WifiFragment) f;
                    } else if (f instanceof ToolFragment)
                    {
                        fragments.add(f);
                    } else if (f instanceof SettingFragment)
                    {
                        fragments.add(f);
                    }
                }
            }
        } else
        {
            // On a fresh start the order is tools (0), Wi-Fi (1), settings (2), which matches
            // tabIcons and the "CONNECT" page index.
            wifiFragment = new WifiFragment();
            fragments.add(new ToolFragment());
            fragments.add(wifiFragment);
            fragments.add(new SettingFragment());
        }

        pageAdapter = new PageAdapter(getSupportFragmentManager());
        viewPager = (CustomViewPager) findViewById(R.id.info_flow_pager);
        viewPager.setAdapter(pageAdapter);
        // Sets the limit to the page count (3 for a fresh start), so every page stays alive while
        // swiping.
        viewPager.setOffscreenPageLimit(fragments.size());

        // With fewer than two pages, no page is selected explicitly.
        if (fragments.size() > 1)
        {
            if ("CONNECT".equals(getIntent().getAction()))
            {
                tabIndex = 1;
            } else
            {
                tabIndex = 0;
            }
            viewPager.setCurrentItem(tabIndex);
        }

        tabStrip = (CategoryTabStrip) findViewById(R.id.category_tab_bar);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Lifts the prompt suppression set in onCreate and clears the stored check score and issue
        // count with -1.
        CommonHelper.setLastScore(-1);
        CommonHelper.setLastIssueCount(-1);
        CommonHelper.setPromptSuppressed(false);
        // Stops the location tracking that onResume starts.
        LocationTracker.getInstance().stop();

        unregisterReceiver(homeKeyReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Uses the same action-to-page mapping as onCreate.
        if ("CONNECT".equals(intent.getAction()))
        {
            tabIndex = 1;
        } else
        {
            tabIndex = 0;
        }

        // The page is chosen after 500 ms. The runnable reads tabIndex when it runs, so a second
        // intent that arrives within the delay decides the page.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (fragments.size() > 1)
                {
                    viewPager.setCurrentItem(tabIndex);
                }
            }
        }, 500);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results go only to the Wi-Fi page. This is skipped if no WifiFragment was found on
        // restore.
        if (wifiFragment != null)
        {
            wifiFragment.onRequestPermissionsResult(
                    requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Starts on every resume. Both the home-key receiver and onDestroy stop it.
        LocationTracker.getInstance().start(this);
        SpeedWiFiManager.refresh();
        FloatingSpeedWindow.getInstance().hide();
        CommonHelper.preloadAdWall();
        // Passes false here, while the settings page's rate button passes true.
        RateDialogHelper.getInstance().show(this, false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // The flag is set before the callback, so later focus changes never call it again.
        if (!focusHandled && wifiFragment != null)
        {
            focusHandled = true;
            wifiFragment.onFirstWindowFocus();
        }
    }

    // The home key is detected through the close-system-dialogs broadcast and its "reason" extra.
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver()
    {
        // The extra key and value that the close-system-dialogs broadcast carries when the home
        // key is pressed.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            {
                String reason = intent.getStringExtra(SYSTEM_REASON);

                // TextUtils.equals accepts a null reason, so broadcasts without this extra are
                // ignored.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY))
                {
                    if (CommonHelper.isShowFloating())
                    {
                        FloatingSpeedWindow.getInstance().show();
                    }

                    LocationTracker.getInstance().stop();
                }
            }
        }
    };

    /**
     * Reads the outer fragments list directly. FragmentPagerAdapter only sees changes to that list
     * after notifyDataSetChanged.
     */
    public class PageAdapter extends FragmentPagerAdapter
    {

        public PageAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        // Page titles are the tab icon resource ids as strings.
        @Override
        public CharSequence getPageTitle(int position)
        {
            // A position of 3 or more throws ArrayIndexOutOfBoundsException.
            return String.valueOf(tabIcons[position]);
        }
    }
}
