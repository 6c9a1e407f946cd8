/*
 * Shows a five-second screen with the data usage passed by the caller, the top app icons, a
 * filling countdown ring and a running bitmap animation, then opens BoostActivity. The handoff is
 * a single delayed message 0 posted in onCreate. The skip button and onPause both remove that
 * message and finish, so BoostActivity opens only if the full five seconds pass while this screen
 * stays in front.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.traffic.AppTrafficInfo;
import com.melnovio.netmaster.app.widget.CircleView;
import com.melnovio.netmaster.app.widget.DrawBitmapView;
import com.melnovio.netmaster.stats.EventTracker;
import com.melnovio.netmaster.utils.CommonHelper;

import java.util.List;

public class UnlockBoostActivity  extends Activity{

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Opens BoostActivity with a slide-up transition. Doing so pauses this screen,
                    // and onPause then closes it.
                    Intent intent = new Intent();
                    intent.setClass(UnlockBoostActivity.this, BoostActivity.class);
                    UnlockBoostActivity.this.startActivity(intent);
                    UnlockBoostActivity.this.overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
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
        setContentView(R.layout.activity_unlock_boost);

        // dataUsage falls back to 500 when the extra is missing. byteType has no fallback and is
        // formatted into the text as given.
        final long dataUsage = getIntent().getLongExtra("dataUsage", 500);
        final String byteType = getIntent().getStringExtra("byteType");

        List<AppTrafficInfo> appItems = CommonHelper.getTrafficItems();
        TextView confirm = (TextView)findViewById(R.id.wifi_confirm1);

        ColorStateList highlight = ColorStateList.valueOf(0xFFFABC05);
        SpannableStringBuilder style =new SpannableStringBuilder(getString(R.string.wfsdk_traffic_usage_notification, dataUsage, byteType));
        // Highlights from a fixed offset of 16 for the digit count plus 2 characters. For example,
        // dataUsage 500 gives the span 16 to 21.
        style.setSpan(new TextAppearanceSpan(null, Typeface.BOLD,25,highlight,null),16,16+(dataUsage+"").length()+2,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        confirm.setText(style);

        // Icons are replaced only when there are more than four items, and then only the first
        // five are used. Otherwise the layout's own images stay.
        if (appItems != null && appItems.size() > 4) {
            ((ImageView)findViewById(R.id.icon1)).setImageDrawable(appItems.get(0).getIcon());
            ((ImageView)findViewById(R.id.icon2)).setImageDrawable(appItems.get(1).getIcon());
            ((ImageView)findViewById(R.id.icon3)).setImageDrawable(appItems.get(2).getIcon());
            ((ImageView)findViewById(R.id.icon4)).setImageDrawable(appItems.get(3).getIcon());
            ((ImageView)findViewById(R.id.icon5)).setImageDrawable(appItems.get(4).getIcon());
        }

        final CircleView circleView = (CircleView)findViewById(R.id.skipCircle);

        circleView.setup(getResources().getColor(R.color.wfsdk_circle_out), 1, false, true);

        // Sweeps the ring from 0 to 360 degrees linearly over the same 5000 ms as the delayed
        // launch, so a full ring marks the handoff.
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
                EventTracker.getInstance().trackUnlockBoost("skip");
                // Cancels the pending launch before finishing, so skipping never opens
                // BoostActivity.
                messageHandler.removeMessages(0);
                UnlockBoostActivity.this.finish();
            }
        });



        DrawBitmapView drawBitmapView = (DrawBitmapView) findViewById(R.id.bitmap_view);
        // The bitmap strip spans the screen width and is 100 dp tall, and it runs for the same
        // five seconds.
        drawBitmapView.setSize(getResources().getDisplayMetrics().widthPixels, CommonHelper.dpToPx(this, 100));
        drawBitmapView.start(5000);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any pause before the five seconds are up cancels the launch and closes this screen. A
        // pause caused by the launch itself just closes it.
        messageHandler.removeMessages(0);
        finish();
    }
}
