/*
 * Prompts the user when the device joins a Wi-Fi network, ignoring the first change after the
 * instance is created. For an SSID not marked true in the "wifi_saved" preferences, with the
 * remote "switch-wifi" flag on, it opens the network-check screen. Otherwise, at most once per
 * SSID per calendar day, it shows a top overlay with the count of devices on the network. Tapping
 * the overlay opens the device list, and any Wi-Fi connect event schedules dismissal after 8 s.
 * Both paths store today's date per SSID in preferences named after the package, so init must run
 * first.
 */
package com.melnovio.netmaster.app.notify;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.activities.DeviceListActivity;
import com.melnovio.netmaster.app.activities.UnlockNetWorkCheckActivity;
import com.melnovio.netmaster.app.config.RemoteConfig;
import com.melnovio.netmaster.stats.EventTracker;
import com.melnovio.netmaster.utils.CommonHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WifiNotifier implements View.OnTouchListener {
    private static WifiNotifier instance;
    private Context context;
    private WindowManager windowManager;
    private LinearLayout bigWindow;
    /**
     * Cleared by the first onNetworkChanged call, which is otherwise ignored.
     */
    private boolean skipFirst = true;

    private WifiNotifier() {

    }

    /**
     * Lazily creates the shared instance on the first call and returns the same object afterwards.
     */
    public static WifiNotifier getInstance() {
        if (instance == null) {
            instance = new WifiNotifier();
        }
        return instance;
    }


    /**
     * Type 1 opens the network-check activity, type 2 shows or refreshes the overlay, and any
     * other value does nothing.
     */
    private void showPrompt(final int type) {
        if (type == 1) {
            EventTracker.getInstance().logNetworkCheckShow("unlock", null);
            Intent intent = new Intent(context, UnlockNetWorkCheckActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (type == 2) {
            // A new overlay is inflated whenever the last one was dismissed, because a successful
            // dismiss clears this field.
            if (bigWindow == null) {
                bigWindow = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.wfsdk_floating_big_window, null, false);
                bigWindow.setOnTouchListener(this);
                // Background alpha 230 of 255 makes the overlay slightly translucent.
                bigWindow.getBackground().setAlpha(230);
            }

            TextView titleText = (TextView) bigWindow.findViewById(R.id.wifi_title);
            TextView confirmText = (TextView) bigWindow.findViewById(R.id.wifi_confirm);
            // Opaque ARGB color used only for the styled device count.
            ColorStateList csl = ColorStateList.valueOf(0xff752dff);
            int devices = CommonHelper.countArpDevices();
            String devicesText = context.getString(R.string.wifi_notification_devices, devices);
            SpannableStringBuilder ssb = new SpannableStringBuilder(devicesText);

            // TextAppearanceSpan takes its size in pixels, so the count is drawn at 30 px in bold.
            TextAppearanceSpan numberStyle = new TextAppearanceSpan(null, Typeface.BOLD,
                    30, csl, null);
            // The span covers as many leading characters as the count has digits, e.g. 0 to 2 for
            // 12 devices, so it styles the number only when the formatted text begins with it.
            ssb.setSpan(numberStyle, 0, String.valueOf(devices).length(), SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
            titleText.setText(ssb);
            confirmText.setText(context.getString(R.string.wifi_notification_view));

            int alertType;
            // TYPE_TOAST is used from KitKat on and TYPE_PHONE before it, the same choice the
            // speed overlay makes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alertType = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                alertType = WindowManager.LayoutParams.TYPE_PHONE;
            }
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, alertType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            // Centered at the top of the screen with the system dialog animation for appearing and
            // disappearing.
            layoutParams.gravity = Gravity.TOP;
            layoutParams.windowAnimations = android.R.style.Animation_Dialog;

            // An overlay still up from an earlier prompt only has its texts refreshed.
            if (bigWindow.getParent() == null) {
                windowManager.addView(bigWindow, layoutParams);
            }
            bigWindow.setOnTouchListener(this);
        }

    }

    /**
     * On success the reference is dropped so the next prompt inflates afresh; if removeView
     * throws, the reference is kept and the later add check reuses it.
     */
    private void dismissBigWindow() {
        try {
            if (bigWindow != null) {
                windowManager.removeView(bigWindow);
                bigWindow = null;
            }
        } catch (IllegalArgumentException e) {
            // the window is not attached
        }

    }

    /**
     * Must run before onNetworkChanged, which uses the stored context and window manager.
     */
    public void init(Context context) {
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Acts only on a CONNECTED Wi-Fi NetworkInfo; null info and other states or types are ignored,
     * apart from the first call being skipped.
     */
    public void onNetworkChanged(NetworkInfo info) {
        //第一次时跳过
        if (skipFirst) {
            skipFirst = false;
            return;
        }
        //仅处理接入wifi的情况
        if (info != null && info.getState() == NetworkInfo.State.CONNECTED && info.getType() == ConnectivityManager.TYPE_WIFI) {
            // The extra info string is used unchanged as the preference key in both preference
            // files.
            String ssid = info.getExtraInfo();
            boolean saved = context.getSharedPreferences("wifi_saved", Context.MODE_PRIVATE).getBoolean(ssid, false);
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String today = sdf.format(calendar.getTime());
            // The network-check path also stores today's date, so the device overlay for that SSID
            // is suppressed for the rest of the day.
            if (!saved && RemoteConfig.getInstance().getBoolean("switch-wifi", false)) {
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(ssid, today).apply();
                showPrompt(1);
            } else if (!today.equals(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(ssid, ""))) {
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(ssid, today).apply();

                showPrompt(2);
                EventTracker.getInstance().logWifiNotification("show DeviceList toast");
            }
            // Dismissal is scheduled for every Wi-Fi connect event, including ones that showed
            // nothing; dismissBigWindow then finds no overlay and returns.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissBigWindow();
                }
            }, 8000);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any release on the overlay counts as a tap: it closes the overlay, opens the device list
        // in a new task and logs the click.
        if (v == bigWindow) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP: {
                    dismissBigWindow();
                    Intent intent = new Intent(context, DeviceListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    EventTracker.getInstance().logWifiNotification("click on wifi notification");
                }
                break;
            }

        }
        // Returning false leaves events unconsumed by this listener.
        return false;
    }
}
