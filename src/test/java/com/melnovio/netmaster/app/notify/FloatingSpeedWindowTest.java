/*
 * Checks the floating speed window. It is absent while the main screen is in front, added when the
 * home key closes the system dialogs, and removed again on resume. The settings toggle turns it
 * off and on. Touch events sent to the window then show that a small move still counts as a tap
 * and opens Boost, while a larger drag moves the window by the full distance.
 */
package com.melnovio.netmaster.app.notify;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.activities.WFActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static com.melnovio.netmaster.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingSpeedWindowTest {

    /**
     * Builds the event with down time, event time and meta state all 0, and idles afterward so
     * that any reaction the window posts has run.
     */
    private static void touch(View window, int action, float x, float y) {
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void shownOffTheMainScreenWhereATapOpensBoostAndADragMovesIt() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<WFActivity> main = Robolectric.buildActivity(WFActivity.class).setup();
        assertNull(window(R.id.wifi_speed));
        // Home-key broadcasts carry the reason extra homekey.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        assertNotNull(window(R.id.wifi_speed));
        main.pause().resume();
        assertNull(window(R.id.wifi_speed));

        // The first click turns floating off, so leaving with back shows no window. The second
        // click turns it on again.
        View floatingSetting = main.get().findViewById(R.id.wfsdk_floating);
        floatingSetting.performClick();
        main.get().onBackPressed();
        assertNull(window(R.id.wifi_speed));
        floatingSetting.performClick();
        main.get().onBackPressed();
        View window = window(R.id.wifi_speed);

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        int y = params.y;
        touch(window, MotionEvent.ACTION_DOWN, 20, 20);
        touch(window, MotionEvent.ACTION_MOVE, 27, 27); // within 8 dp on each axis: still a tap
        touch(window, MotionEvent.ACTION_UP, 27, 27);
        assertEquals(".app.activities.BoostActivity", nextActivity());
        // A tap opens Boost without moving the window.
        assertEquals(y, params.y);
        touch(window, MotionEvent.ACTION_DOWN, 20, 20);
        // A 12 px move in y is past the tap limit, so the drag moves the window down by exactly
        // 12.
        touch(window, MotionEvent.ACTION_MOVE, 20, 32);
        touch(window, MotionEvent.ACTION_UP, 20, 32);
        assertEquals(y + 12, params.y);
        assertNull(nextActivity());
        // Hides the singleton window so that it does not carry over into later tests.
        FloatingSpeedWindow.getInstance().hide();
    }
}
