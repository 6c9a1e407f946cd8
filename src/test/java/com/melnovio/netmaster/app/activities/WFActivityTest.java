package com.melnovio.netmaster.app.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.tool.SettingFragment;
import com.melnovio.netmaster.app.tool.ToolFragment;
import com.melnovio.netmaster.app.tool.WifiFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WFActivityTest {

    @Test
    public void startsToTheMainScreenWithItsThreePages() {
        WFActivity activity = Robolectric.buildActivity(WFActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.info_flow_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((WFActivity.PageAdapter) pager.getAdapter()).getItem(0) instanceof ToolFragment);
        assertTrue(((WFActivity.PageAdapter) pager.getAdapter()).getItem(1) instanceof WifiFragment);
        assertTrue(((WFActivity.PageAdapter) pager.getAdapter()).getItem(2) instanceof SettingFragment);
        assertNotNull(activity.findViewById(R.id.score_text));

        pager.setCurrentItem(2);
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void connectActionOpensTheWifiPage() {
        WFActivity activity = Robolectric.buildActivity(WFActivity.class,
                new Intent("CONNECT")).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.info_flow_pager)).getCurrentItem());
    }
}
