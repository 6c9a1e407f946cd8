/*
 * Covers the main screen. It has a three-page pager, and back pressed on another page returns to
 * page 0 instead of finishing. It also registers a location listener that is removed on destroy,
 * and the CONNECT action opens the Wi-Fi page. Each test builds a fresh WFActivity and idles the
 * main looper so that posted setup work has run before the assertions.
 */
package com.melnovio.netmaster.app.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.tool.SettingFragment;
import com.melnovio.netmaster.app.tool.ToolFragment;
import com.melnovio.netmaster.app.tool.WifiFragment;
import com.melnovio.netmaster.utils.LocationTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WFActivityTest {

    @Test
    public void startsToTheMainScreenWithItsThreePages() {
        WFActivity activity = Robolectric.buildActivity(WFActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.info_flow_pager);
        // There are exactly three pages, in the order tool, Wi-Fi, settings, and the screen opens
        // on the first.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((WFActivity.PageAdapter) pager.getAdapter()).getItem(0) instanceof ToolFragment);
        assertTrue(((WFActivity.PageAdapter) pager.getAdapter()).getItem(1) instanceof WifiFragment);
        assertTrue(((WFActivity.PageAdapter) pager.getAdapter()).getItem(2) instanceof SettingFragment);
        assertNotNull(activity.findViewById(R.id.score_text));

        // Back pressed from page 2 goes to page 0 and leaves the activity running.
        pager.setCurrentItem(2);
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void closingTheMainScreenStopsTheLocationUpdates() {
        // Clears the LocationTracker singleton so that this test gets a new tracker. This relies
        // on the static field being named instance.
        ReflectionHelpers.setStaticField(LocationTracker.class, "instance", null);
        // The location permission is granted so that the tracker can register for updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<WFActivity> controller = Robolectric.buildActivity(WFActivity.class).setup();
        LocationTracker.getInstance().getLastLocation(); // as the Wi-Fi SDK asks for it
        ShadowLooper.idleMainLooper();
        LocationManager locations = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
        // Exactly one listener is registered, even though both the screen and the call above
        // touched the tracker.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        controller.pause().stop().destroy();
        // Destroying the main screen removes that listener.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void connectActionOpensTheWifiPage() {
        WFActivity activity = Robolectric.buildActivity(WFActivity.class,
                new Intent("CONNECT")).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.info_flow_pager)).getCurrentItem());
    }
}
