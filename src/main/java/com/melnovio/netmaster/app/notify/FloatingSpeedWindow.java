/*
 * Shows a small overlay window with the current download rate in KB/s and an icon for the network
 * state, and opens the boost screen when it is tapped without dragging. init must run before show,
 * because show needs the stored context and window manager. show inflates the layout once, adds it
 * to the window manager and starts a Timer. The Timer's background thread samples received
 * kilobytes, stores the rate in currentSpeed and posts a message so uiHandler writes the text.
 * hide cancels the timer and removes the view; a non-null timer is the "window is showing" flag
 * that show, hide and updateIcon check.
 */
package com.melnovio.netmaster.app.notify;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.activities.BoostActivity;
import com.melnovio.netmaster.app.view.RoundRectView;
import com.melnovio.netmaster.app.widget.MovableLayout;
import com.melnovio.netmaster.stats.EventTracker;
import com.melnovio.netmaster.utils.AnimUtils;
import com.melnovio.netmaster.utils.CommonHelper;
import com.melnovio.netmaster.utils.Logger;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class FloatingSpeedWindow implements View.OnTouchListener {
    private static FloatingSpeedWindow instance;
    private Context context;
    private WindowManager windowManager;
    private MovableLayout rootView;
    private ImageView iconView;
    private TextView speedText;
    /**
     * Baseline for the next rate sample, in kilobytes and milliseconds; show resets both just
     * before starting the timer so the first sample does not span the time the window was hidden.
     */
    private long lastRxKilobytes = 0;
    private long lastTimeMillis = 0;
    /**
     * Written on the timer thread and read on the handler thread, in kilobytes per second.
     */
    private float currentSpeed;
    /**
     * Non-null exactly while the window is shown.
     */
    private Timer timer;
    private final int updateMessageWhat = 1;
    /**
     * Resting transparency; a touch raises the window to full opacity and ACTION_UP restores this
     * value after a delay.
     */
    private final float normalAlpha = 0.7f;
    /**
     * Drag threshold in pixels (8 dp), set in init; movement beyond it in either axis turns a tap
     * into a drag.
     */
    private int touchSlop;
    /**
     * Created without an explicit Looper, so it delivers on the looper of the thread that
     * constructs the singleton; that thread must be the UI thread for setText to be allowed.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case updateMessageWhat:
                    DecimalFormat decimalFormat;
                    // Zero and anything above 10 show no decimals (12.7 shows "13"); other values
                    // keep one decimal (3.46 shows "3.5").
                    if (currentSpeed == 0 || currentSpeed > 10) {
                        decimalFormat = new DecimalFormat("0");
                    } else {
                        decimalFormat = new DecimalFormat("0.0");
                    }
                    speedText.setText(decimalFormat.format(currentSpeed));
                    break;
                default:
                    break;
            }
        }
    };

    private FloatingSpeedWindow() {
    }

    /**
     * Lazily creates the shared instance on the first call and returns the same object afterwards.
     */
    public static FloatingSpeedWindow getInstance() {
        if (instance == null) {
            instance = new FloatingSpeedWindow();
        }
        return instance;
    }

    /**
     * Returns 0 when the per-UID counter reports UNSUPPORTED; otherwise it returns the device-wide
     * received byte total divided by 1024, truncated, e.g. 5,000,000 bytes gives 4882.
     */
    private long readRxKilobytes() {
        return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid)
                == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);
    }

    /**
     * Runs on the Timer thread every 2 seconds and turns the change in received kilobytes into a
     * per-second rate.
     */
    private void updateSpeed() {
        long rxKilobytes = readRxKilobytes();
        long systemTime = System.currentTimeMillis();
        // The kilobyte delta is scaled to milliseconds before the division, e.g. 2048 KB more over
        // 2000 ms gives 2048*1000/2000 = 1024.0 KB/s.
        currentSpeed = (float) ((rxKilobytes - lastRxKilobytes) * 1000) / (systemTime - lastTimeMillis);

        lastTimeMillis = systemTime;
        lastRxKilobytes = rxKilobytes;
        uiHandler.sendEmptyMessage(updateMessageWhat);
    }

    private boolean isTimerRunning() {
        return timer != null;
    }

    /**
     * Shrinks the scan view's highlighted range from its full width to zero, then hides the view
     * again; it does nothing if the window was never inflated.
     */
    private void playScanAnimation() {
        if (rootView == null) {
            Logger.debug("null rootView!!!");
            return;
        }
        final RoundRectView scanView = rootView.findViewById(R.id.wifi_scan);
        scanView.setVisibility(View.VISIBLE);
        // measure(0, 0) uses UNSPECIFIED specs, so the natural width is known even though the view
        // was only just made visible and may not be laid out yet.
        scanView.measure(0, 0);
        int max = scanView.getMeasuredWidth();
        ValueAnimator animator = ValueAnimator.ofFloat(max, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                scanView.setRange(0, value);
            }
        });
        animator.addListener(new AnimUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scanView.setVisibility(View.INVISIBLE);
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(1500);
        // A repeat count of 1 plays the 1.5 s sweep twice, so the scan lasts 3 s before
        // onAnimationEnd hides the view.
        animator.setRepeatCount(1);
        animator.start();
    }

    /**
     * Must run before show or updateIcon, which use the stored context and window manager.
     */
    public void init(Context context) {
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = CommonHelper.dpToPx(this.context, 8);
    }

    /**
     * Does nothing until show has inflated the views; a null info makes it query the active
     * network itself.
     */
    public void updateIcon(NetworkInfo info, boolean clickEvent) {
        //窗口未显示时不更新，返回
        if (iconView == null) {
            return;
        }
        if (info == null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取当前网络
            info = cm.getActiveNetworkInfo();
        }
        // No network and DISCONNECTED both show the "none" icon. States such as CONNECTING match
        // neither branch and leave the current icon unchanged.
        if (info == null || info.getState() == NetworkInfo.State.DISCONNECTED) {
            iconView.setImageResource(R.drawable.wfsdk_speed_none);
            return;
        }
        // Mobile data gets its own icon; every other connected type gets the default icon and,
        // only for a click while the window is showing, the scan animation.
        if (info.getState() == NetworkInfo.State.CONNECTED) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                iconView.setImageResource(R.drawable.wfsdk_speed_data);
            } else {
                iconView.setImageResource(R.drawable.wfsdk_speed);
                //播放动画
                if (clickEvent && isTimerRunning()) {
                    playScanAnimation();
                }
            }
        }
    }

    /**
     * Returns early if the window is already showing or if fine-location permission is not
     * granted, so repeated calls never add the view twice.
     */
    public void show() {
        if (isTimerRunning()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The views are inflated only once and kept after hide, so a later show reuses the same
        // layout and listeners.
        if (rootView == null) {
            rootView = (MovableLayout) LayoutInflater.from(context).inflate(R.layout.wfsdk_floating_window, null, false);
            iconView = rootView.findViewById(R.id.icon);
            rootView.setAlpha(normalAlpha);
            rootView.setOnTouchListener(this);
            speedText = rootView.findViewById(R.id.wifi_speed);
        }
        updateIcon(null, false);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int type;
        // TYPE_TOAST is used from KitKat on and TYPE_PHONE before it, as the window type for the
        // overlay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL let key input and touches outside the window
        // reach the app underneath.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // With TOP|LEFT gravity, x equal to the screen width places the window at the right side,
        // 80 dp from the top.
        layoutParams.x = dm.widthPixels;
        layoutParams.y = CommonHelper.dpToPx(context, 80);

        windowManager.addView(rootView, layoutParams);
        // Hands the layout the window manager and the same params object that was just used to add
        // it.
        rootView.attachToWindow(windowManager, layoutParams);
        rootView.setOnTouchListener(this);

        //init data
        lastRxKilobytes = readRxKilobytes();
        lastTimeMillis = System.currentTimeMillis();
        // Starts the timer right after the baseline is read, so the first sample after 1 s covers
        // about one second and later samples come every 2 s.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                updateSpeed();
            }
        };
        timer.schedule(timerTask, 1000, 2000);
    }

    /**
     * Removes the view only when the timer was running, so a second call, or a call before show,
     * changes nothing; the views stay cached for the next show.
     */
    public void hide() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            if (rootView != null) {
                windowManager.removeView(rootView);
            }
        }
    }

    /**
     * Raw screen coordinates of the latest event and of the press that started the gesture.
     */
    float touchX, touchY, downX, downY;
    private boolean moved = false;

    /**
     * Tells a tap from a drag. Only a release without movement past touchSlop opens BoostActivity.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == rootView) {
            // Raw coordinates are used because the window itself may move during the gesture,
            // which would shift view-relative ones.
            touchX = event.getRawX();
            touchY = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = touchX;
                    downY = touchY;
                    moved = false;
                    rootView.setAlpha(1f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if ((Math.abs(touchY - downY) > touchSlop) || (Math.abs(touchX - downX) > touchSlop)) {
                        moved = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Restores the resting alpha after 1 s only if the touch changed it, posting
                    // on a Handler for the thread handling the touch.
                    if (normalAlpha != rootView.getAlpha()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rootView.setAlpha(normalAlpha);
                            }
                        }, 1000);
                    }
                    // A tap logs the boost event and starts BoostActivity in a new task, since the
                    // context here is not necessarily an Activity.
                    if (!moved) {
                        EventTracker.getInstance().logBoostShow("FloatingWindow");
                        Intent intent = new Intent(context, BoostActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        break;
                    }

            }
        }
        // Returning false leaves every event unconsumed by this listener.
        return false;
    }
}
