/*
 * Runs a network speed test and a latency test, shows the readings live, then plays a two-stage
 * result animation with an ad panel. Work enters through messageHandler: message 1 starts both
 * tests, the speed listener callbacks post 3 for a live reading and 2 for the final one, the delay
 * callback posts 5, and showResult schedules 4 for the closing stage. Messages are handled on the
 * handler's thread and dropped once the activity is finishing. maxSpeed carries the highest
 * reading across messages and is reset in initViews before the tests start.
 */
package com.melnovio.netmaster.app.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.melnovio.netmaster.R;
import com.melnovio.netmaster.ads.WemobNativeAd;
import com.melnovio.netmaster.app.config.RemoteConfig;
import com.melnovio.netmaster.app.view.SpeedTestView;
import com.melnovio.netmaster.base.BaseActivity;
import com.melnovio.netmaster.stats.EventTracker;
import com.melnovio.netmaster.utils.Logger;
import com.melnovio.netmaster.utils.NetworkCheckUtils;
import com.melnovio.speedwifilibrary.api.DelayListener;
import com.melnovio.speedwifilibrary.api.SpeedWiFiManager;

public class SpeedTestActivity extends BaseActivity implements NetworkCheckUtils.SpeedListener {

    private SpeedTestView speedView;

    private RelativeLayout topLayout;

    private TextView middleText;

    private FrameLayout bottomLayout;

    private TextView resultText;

    /**
     * Highest speed seen in this run. initViews sets it to 0 and updateMax only ever raises it.
     */
    private long maxSpeed;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity.
     * Callbacks that post here therefore get their view updates run on that thread.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // Late messages are ignored once finish() has been called. These include the delayed
            // 4, or a test callback that lands after the close button was tapped.
            if (isFinishing()) {
                Logger.log("finished...");
                return;
            }

            switch (msg.what) {
                case 1:
                    // Starts the throughput test, with this activity as its listener, and the
                    // latency test together.
                    NetworkCheckUtils.startSpeedTest(SpeedTestActivity.this);

                    measureDelay();

                    break;
                case 2:
                    // The payload was boxed from a long in onTestFinished or onSpeedUpdate, so the
                    // cast unboxes it. Message 2 is the final reading and message 3 is a live one.
                    showResult((long) msg.obj);
                    break;
                case 3:
                    updateMax((long) msg.obj);
                    break;
                case 4:
                    playResultAnimation();
                    break;
                case 5:
                    showDelay((float) msg.obj);
                default:
                    break;
            }
        }
    };

    public SpeedTestActivity() {
        super(R.layout.activity_speed_test);
    }

    private void initViews() {

        // Starting from 0 makes the first reading passed to updateMax become the maximum.
        maxSpeed = 0;

        topLayout = (RelativeLayout) findViewById(R.id.speed_test_top);
        speedView = (SpeedTestView) findViewById(R.id.speed_test_view);
        middleText = (TextView)findViewById(R.id.speed_test_middle);
        bottomLayout = (FrameLayout)findViewById(R.id.speed_test_bottom);
        resultText = (TextView)findViewById(R.id.speed_test_res_text);

        // The start is queued rather than called directly, so the tests begin on a later pass of
        // the message loop, after onCreate has returned.
        messageHandler.sendEmptyMessage(1);

        loadAd();

        ImageView closeButton = (ImageView) findViewById(R.id.close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.trace();
                finish();
            }
        });
    }

    private void showDelay(float delay) {

        TextView valueView = (TextView) findViewById(R.id.speed_time_delay_value);
        // For example, an average delay of 23.5 shows as "23.5" beside the fixed "ms" unit.
        valueView.setText(String.valueOf(delay));

        TextView unitView = (TextView) findViewById(R.id.speed_time_delay_unit);
        unitView.setText("ms");
    }

    /**
     * average comes from SpeedTestView.formatSpeed. Index 0 goes to the value view and index 1 to
     * the unit view, and the same pair is handed to the meter.
     */
    private void showAverage(String[] average) {
        TextView valueView = (TextView)findViewById(R.id.speed_average_value);
        valueView.setText(average[0]);

        TextView unitView = (TextView)findViewById(R.id.speed_average_unit);
        unitView.setText(average[1]);

        speedView.setAverage(average);
    }

    /**
     * Second stage of the result. It fades the middle text, slides the bottom panel, moves and
     * shrinks the top panel onto the result badge, fades in the result text and brings up the ad
     * panel, all together over 500 ms. Positions are read with getLocationInWindow, so the views
     * must already be laid out.
     */
    private void playResultAnimation() {
        ImageView resBase = (ImageView) findViewById(R.id.speed_test_res_base);
        resBase.setPivotX(0.5f);
        resBase.setPivotY(0.5f);

        int [] base = new int[2];
        resBase.getLocationInWindow(base);

        int [] bLayoutPos = new int[2];
        bottomLayout.getLocationInWindow(bLayoutPos);

        topLayout.setPivotX(0.5f);
        topLayout.setPivotY(0.5f);

        int [] topLayoutPos = new int[2];
        topLayout.getLocationInWindow(topLayoutPos);

        // Example: badge top at y=400, bottom panel top at y=900 and badge height 100 give 400 -
        // 900 + 120 = -380, so the bottom panel slides up 380 px.
        int deltaY = base[1] - bLayoutPos[1] + 12 * resBase.getHeight() / 10;

        ObjectAnimator midAnim = ObjectAnimator.ofFloat(middleText, "alpha", new float[]{1, 0});
        ObjectAnimator bottomAnim = ObjectAnimator.ofFloat(bottomLayout, "translationY", new float[]{0, deltaY});

        float topDeltaY = base[1]-topLayoutPos[1];
        float topDeltaX = base[0]-topLayoutPos[0];
        // Scales the top panel down to the badge's size. For example, a 200 px badge and an 800 px
        // panel give scaleX 0.25.
        float scaleX = 1.0f * resBase.getWidth() / topLayout.getWidth();
        float scaleY = 1.0f * resBase.getHeight() / topLayout.getHeight();

        ObjectAnimator transYAnim = ObjectAnimator.ofFloat(topLayout, "translationY", new float[]{0, topDeltaY});
        ObjectAnimator transXAnim = ObjectAnimator.ofFloat(topLayout, "translationX", new float[]{0, topDeltaX});
        ObjectAnimator topScaleYAnim = ObjectAnimator.ofFloat(topLayout, "scaleY", new float[]{1, scaleY});
        ObjectAnimator topScaleXAnim = ObjectAnimator.ofFloat(topLayout, "scaleX", new float[]{1, scaleX});

        ObjectAnimator resAnim = ObjectAnimator.ofFloat(resultText, "alpha", new float[]{0, 1});

        View adLayout = findViewById(R.id.speed_test_ad_layout);
        adLayout.setAlpha(1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
        // The ad panel is made as tall as the distance the bottom panel travels, so 380 px in the
        // example above.
        params.height = Math.abs(deltaY);
        adLayout.setLayoutParams(params);

        // The ad panel starts at the decor view's measured height, below the visible content. It
        // ends deltaY past the bottom panel's original bottom edge, following the panel as it
        // moves.
        ObjectAnimator adAnim = ObjectAnimator.ofFloat(adLayout, "translationY", new float[]{getWindow().getDecorView().getMeasuredHeight(), deltaY + bottomLayout.getBottom()});

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(midAnim).with(bottomAnim).with(transYAnim).with(transXAnim).with(topScaleYAnim).with(topScaleXAnim).with(resAnim).with(adAnim);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    private void showMax(String[] max) {
        TextView valueView = (TextView)findViewById(R.id.speed_max_value);
        valueView.setText(max[0]);

        TextView unitView = (TextView)findViewById(R.id.speed_max_unit);
        unitView.setText(max[1]);
    }

    /**
     * Any result of the latency test is logged with its average and forwarded as message 5, so
     * showDelay runs on the handler's thread.
     */
    private void measureDelay() {
        SpeedWiFiManager.testDelay(this, new DelayListener() {
            @Override
            public void onDelayMeasured(int status, float avg) {
                EventTracker.getInstance().trackSpeedTest("network delay", ""+avg);

                SpeedTestActivity.this.messageHandler.sendMessage(messageHandler.obtainMessage(5, avg));
            }
        });
    }


    /**
     * First stage of the result. It writes the score text, applies the final reading, fades out
     * the meter and pops in the finish icon over 500 ms.
     */
    private void showResult(long speed) {

        resultText.setText(getString(R.string.speed_remark, computeScore(speed)));
        updateMax(speed);

        ImageView finishIcon = (ImageView) findViewById(R.id.wfsdk_network_top_finish);
        ObjectAnimator meterAnim = ObjectAnimator.ofFloat(speedView, "alpha", new float[]{1f, 0f});
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(finishIcon, "scaleY", new float[]{0f, 1f});
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(finishIcon, "scaleX", new float[]{0f, 1f});

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(meterAnim).with(yAnim).with(xAnim);
        animatorSet.setDuration(500);
        animatorSet.start();

        middleText.setText(R.string.speed_finish);

        // The delay matches the 500 ms animation above, so the second stage starts as the first
        // one ends.
        messageHandler.sendEmptyMessageDelayed(4, 500);

    }

    private void loadAd() {

        // The remote flag defaults to true, so the Wemob ad is used unless the config turns it
        // off.
        if (RemoteConfig.getInstance().getBoolean("wemob-speed-test", true)) {

            WemobNativeAd wemobAd = new WemobNativeAd(SpeedTestActivity.this, "native_speed_test");
            wemobAd.setAdListener(new WemobNativeAd.WemobAdListener() {
                @Override
                public void onAdLoaded() {
                    findViewById(R.id.ad_container_wemob).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailed() {

                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdImpression() {

                }
            });

            ViewGroup adContainer = (ViewGroup)findViewById(R.id.ad_container_wemob);
            // The ad view is added straight away, but its container only becomes visible in
            // onAdLoaded.
            adContainer.addView(wemobAd);

            // Hides the AdMob container so only one ad slot can show.
            findViewById(R.id.ad_container_admob).setVisibility(View.GONE);

        } else {

            // The AdMob view comes from the layout. Its container is shown only after an ad loads.
            NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);

            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    findViewById(R.id.ad_container_admob).setVisibility(View.VISIBLE);

                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }


    private void updateMax(long speed) {
        maxSpeed = maxSpeed > speed ? maxSpeed : speed;

        showMax(speedView.formatSpeed(maxSpeed));
        // The current reading fills the average slot and the meter. For example, readings 300, 500
        // and 400 leave maxSpeed at 300, 500 and 500.
        showAverage(speedView.formatSpeed(speed));
        speedView.setSpeed(speed);

    }

    // Piecewise mapping of the measured speed to the score shown in the result text.
    private double computeScore(long speed) {

        // Each band scales the reading linearly from its own floor. Examples: 5*1024 gives 2.5,
        // 50*1024 gives 12.5, 256*1024 gives 50, 1024*1024 gives 90, and 5*1024*1024 gives 92.5.
        double score;

        if (speed<=10*1024) {
            score = (speed/1024.0)/10 * 5;
        } else if (speed<=100*1024) {
            score = 5 + (speed/1024.0)/100 * 15;
        } else if (speed<=512 * 1024) {
            score = 20 + (speed/1024.0)/512 * 60;
        } else if (speed<=1024 * 1024) {
            score = 80 + (speed/1024.0/1024)*10;
        } else if (speed<=10 * 1024 * 1024) {
            score = 90 + (speed/1024.0/1024/10) * 5;
        } else {
            // Any reading above 10*1024*1024 scores a flat 99.
            score = 99;
        }

        return score;
    }

    /**
     * The start and finish notices are not used. The final value arrives through onTestFinished
     * instead.
     */
    @Override
    public void onSpeedTestStarted() {
    }

    @Override
    public void onSpeedTestFinished() {
    }

    @Override
    public void onTestFinished(long speed) {
        // Posts the result instead of touching views, so showResult runs on the handler's thread
        // after the isFinishing check.
        messageHandler.sendMessage(messageHandler.obtainMessage(2, speed));
    }

    @Override
    public void onSpeedUpdate(long speed) {
        // Each live reading goes through message 3 to updateMax.
        messageHandler.sendMessage(messageHandler.obtainMessage(3, speed));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The launching intent's action is logged and sent with the "start" event as the source of
        // the test.
        String from = intent.getAction();
        Logger.log("from: " + from);

        EventTracker.getInstance().trackSpeedTest("start", from);

        initViews();
    }

}
