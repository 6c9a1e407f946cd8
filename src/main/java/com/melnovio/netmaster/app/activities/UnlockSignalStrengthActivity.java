/*
 * Shows a five-second screen with the current signal strength as a percentage, a filling countdown
 * ring and a running bitmap animation, then opens SignalStrengthActivity in wifi mode. A single
 * delayed message 0 carries the handoff. The skip button and onPause remove it and finish, so the
 * next screen opens only if this one stays in front for the full five seconds.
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

public class UnlockSignalStrengthActivity  extends Activity{

    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent();
                    // Tells SignalStrengthActivity to show the wifi reading through the
                    // "networkmode" extra.
                    intent.putExtra("networkmode", "wifi");
                    intent.setClass(UnlockSignalStrengthActivity.this, SignalStrengthActivity.class);
                    UnlockSignalStrengthActivity.this.startActivity(intent);
                    UnlockSignalStrengthActivity.this.overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wfsdk_unlock_signal_strength);

        // signal strength for current connection
        int strength = CommonHelper.getSignalStrength();

        TextView confirm = (TextView)findViewById(R.id.unlock_signal);

        ColorStateList highlight = ColorStateList.valueOf(0xFF67FEFB);
        // The strength is formatted into the text and a percent sign is appended to the end.
        SpannableStringBuilder style =new SpannableStringBuilder(getString(R.string.wfsdk_unlock_signal_notification, strength)+"%");
        // Highlights from a fixed offset of 38 for the digit count plus 1 characters, with the
        // size converted from 16 dp. For example, strength 75 gives the span 38 to 41.
        style.setSpan(new TextAppearanceSpan(null, Typeface.BOLD,CommonHelper.dpToPx(this, 16),highlight,null),38,38+(strength+"").length()+1,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        confirm.setText(style);

        final CircleView circleView = (CircleView)findViewById(R.id.skipCircle);

        circleView.setup(getResources().getColor(R.color.wfsdk_circle_out), 1, false, true);

        // Sweeps the ring linearly from 0 to 360 degrees over the same five seconds as the delayed
        // launch.
        final ValueAnimator anim1 = ValueAnimator.ofInt(0, 360);
        anim1.setDuration(5000);
        anim1.setInterpolator(new LinearInterpolator());
        anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                circleView.setAngle((int) anim1.getAnimatedValue());
            }
        });
        anim1.start();


        messageHandler.sendEmptyMessageDelayed(0, 5000);

        TextView btText = (TextView) findViewById(R.id.skip);

        btText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().trackSignalStrength("skip");
                // Removes the pending launch so skipping never opens the signal screen.
                messageHandler.removeMessages(0);
                UnlockSignalStrengthActivity.this.finish();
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

        // Leaving early cancels the launch. The screen is always finished so it does not remain
        // behind the next one.
        messageHandler.removeMessages(0);
        finish();
    }

}
