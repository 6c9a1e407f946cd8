/*
 * Shows a five-second screen naming the connected network, with a filling countdown ring and a
 * running bitmap animation, then opens NetWorkCheckActivity. A single delayed message 0 carries
 * the handoff. The skip button and onPause remove it and finish, so the check opens only if this
 * screen stays in front for the full five seconds.
 */
package com.melnovio.netmaster.app.activities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.widget.CircleView;
import com.melnovio.netmaster.app.widget.DrawBitmapView;
import com.melnovio.netmaster.stats.EventTracker;
import com.melnovio.netmaster.utils.CommonHelper;
import com.melnovio.speedwifilibrary.api.SpeedWiFiManager;

/**
 * Unlock screen that leads to the network check.
 *
 */
public class UnlockNetWorkCheckActivity extends Activity {

    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent();
                    // Opens the network check with a slide-up transition. The pause this causes
                    // leads onPause to close this screen.
                    intent.setClass(UnlockNetWorkCheckActivity.this, NetWorkCheckActivity.class);
                    UnlockNetWorkCheckActivity.this.startActivity(intent);
                    UnlockNetWorkCheckActivity.this.overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wfsdk_unlock_network_check);

        TextView confirm = (TextView) findViewById(R.id.unlock_check);

        ColorStateList highlight= ColorStateList.valueOf(0xFFFFBD49);
        // The SSID from SpeedWiFiManager is formatted into the notification text.
        SpannableStringBuilder style =new SpannableStringBuilder(getString(R.string.wifi_notification_security_check,SpeedWiFiManager.getConnectionInfo().getSSID()));
        // Highlights from offset 0 for as many characters as the SSID has, at size 30 in bold. For
        // example, an SSID of "Home" gives the span 0 to 4.
        style.setSpan(new TextAppearanceSpan(null, Typeface.BOLD,30,highlight,null),0,SpeedWiFiManager.getConnectionInfo().getSSID().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        confirm.setText(style);

        // Scheduled before the ring starts. Both use 5000 ms, so the launch lands as the ring
        // closes.
        messageHandler.sendEmptyMessageDelayed(0, 5000);

        final CircleView circleView = (CircleView)findViewById(R.id.skipCircle);

        circleView.setup(getResources().getColor(R.color.wfsdk_circle_out), 1, false, true);

        // Sweeps the ring linearly from 0 to 360 degrees over five seconds.
        final ValueAnimator anim1 = ValueAnimator.ofInt(0, 360);
        anim1.setDuration(5000);
        anim1.setInterpolator(new LinearInterpolator());
        anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                circleView.setAngle((int) anim1.getAnimatedValue());
            }
        });
        anim1.start();

        TextView btText = (TextView) findViewById(R.id.skip);

        btText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().trackNetworkCheck("skip", null);
                // Removes the pending launch so skipping never opens the check. The skip is
                // tracked with a null detail.
                messageHandler.removeMessages(0);
                UnlockNetWorkCheckActivity.this.finish();
            }
        });
        DrawBitmapView drawBitmapView = (DrawBitmapView) findViewById(R.id.bitmap_view);
        // The bitmap strip spans the screen width and is 100 dp tall, and it runs for five
        // seconds.
        drawBitmapView.setSize(getResources().getDisplayMetrics().widthPixels, CommonHelper.dpToPx(this, 100));
        drawBitmapView.start(5000);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels the launch if the screen is left early, and in every case closes it rather than
        // leaving it on the back stack.
        messageHandler.removeMessages(0);
        finish();
    }

}
