/*
 * Runs a timed network health check and shows the result as a gauge. A 6000 ms scan sweep counts
 * from 0 to 100, and then a pointer swings to the computed score. checkSecurityStatus adds points
 * at once for each check that passes. For each check that fails, it posts a delayed handler
 * message whose case reveals an issue card and raises issueCount. The background-app count arrives
 * by callback and reaches the score through the handler as well. Each card opens a screen to fix
 * its issue; onResume then restores the withheld points and replays the pointer, and onDestroy
 * stores the final score and issue count.
 */
package com.melnovio.netmaster.app.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.melnovio.netmaster.R;
import com.melnovio.netmaster.ads.WemobNativeAd;
import com.melnovio.netmaster.app.accesspoint.SignalIconResources;
import com.melnovio.netmaster.app.boost.BoostAppInfo;
import com.melnovio.netmaster.app.config.RemoteConfig;
import com.melnovio.netmaster.app.service.deviceAdminReceiver;
import com.melnovio.netmaster.app.widget.CircleView;
import com.melnovio.netmaster.base.BaseActivity;
import com.melnovio.netmaster.stats.EventTracker;
import com.melnovio.netmaster.utils.AnimUtils;
import com.melnovio.netmaster.utils.AppTrafficManager;
import com.melnovio.netmaster.utils.CommonHelper;
import com.melnovio.netmaster.utils.NetworkCheckUtils;
import com.melnovio.speedwifilibrary.api.SpeedWiFiAccessPointManager;
import com.melnovio.speedwifilibrary.api.SpeedWiFiManager;

import java.util.List;

public class CheckScoreActivity extends BaseActivity
{
    /**
     * Handler message codes. checkSecurityStatus posts them 600 ms (device admin), 1500 ms
     * (signal), 3000 ms (security) and 5000 ms after the check start (background apps), so the
     * cards appear in that order.
     */
    private final int msgBackgroundApp = 1;
    private final int msgSecurity = 2;
    private final int msgSignal = 3;
    private final int msgDeviceAdmin = 4;

    /**
     * Gauge views: circleOut draws the arc, speedScan turns during the scan, and speedPointer
     * takes over for the score sweep.
     */
    private CircleView circleOut;
    private ImageView speedPointer;
    private ImageView speedScan;
    /**
     * The rotation the pointer has in the layout, used as zero so that every animated value is
     * measured relative to it.
     */
    private float startAngle;
    private TextView scoreText;

    private View levelIconSub;
    private TextView signalText;
    private TextView signalPercent;
    private Button signalButton;

    /**
     * Degrees of rotation that stand for 100 points, so points = degrees * 100 / 250 and degrees =
     * points * 250 / 100.
     */
    private int maxSweep = 250;
    private int runningAppCount = 0;
    /**
     * Running score with a baseline of 40. It can reach 100: 20 for background apps, 20 for
     * security, 15 for signal and 5 for device admin.
     */
    private int score = 40;
    /**
     * Running-app count capped at 20. It is both the points withheld at check time and the points
     * given back in onResume once a boost is done.
     */
    private int backgroundBoost = 0;
    /**
     * Number of issue cards currently shown. Each handler case that reveals a card adds one, and
     * each repair found in onResume subtracts one.
     */
    private int issueCount = 0;
    /**
     * Uptime at the start of the checks. It is the base for the background message's absolute
     * delivery time, which uses the same uptime clock.
     */
    private long checkStartTime;

    /**
     * Turns delayed check results into visible issue cards on the thread that built the handler.
     * Each case shows one card and counts one issue, except the background case, which does so
     * only when apps are running.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgBackgroundApp:
                    backgroundBoost = runningAppCount;
                    if (backgroundBoost > 20) {
                        backgroundBoost = 20;
                    }
                    // Example: 7 running apps give 20 - 7 = 13 points, and 25 apps are capped to
                    // 20 and give none. With zero apps the full 20 is added and no card appears.
                    score += 20 - backgroundBoost;
                    if (runningAppCount > 0) {
                        TextView textView = (TextView) findViewById(R.id.background_app);
                        String boostCount = String.valueOf(runningAppCount);
                        String text = getString(R.string.wfsdk_background_app_hint, boostCount);
                        ColorStateList colorStateList = ColorStateList.valueOf(0xfffabc05);
                        SpannableStringBuilder spannedText = new SpannableStringBuilder(text);
                        // The first occurrence of the count inside the formatted hint is styled
                        // bold, 20 dp high and amber, so the number stands out from the sentence.
                        int start = text.indexOf(boostCount);
                        spannedText.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, CommonHelper.dpToPx(getApplicationContext(), 20), colorStateList, null), start, start + boostCount.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        textView.setText(spannedText);

                        ((TextView) findViewById(R.id.boost_score)).setText("+" + String.valueOf(backgroundBoost));
                        findViewById(R.id.background_container).setVisibility(View.VISIBLE);

                        issueCount += 1;
                    }
                    break;
                case msgSecurity:
                    findViewById(R.id.security_container).setVisibility(View.VISIBLE);
                    issueCount += 1;
                    break;
                case msgSignal:
                    // Reads the strength again at delivery time instead of reusing the value
                    // tested in checkSecurityStatus, so the text reflects the level as it is now.
                    int signalLevel = CommonHelper.getSignalStrength();
                    levelIconSub.setBackgroundResource(SignalIconResources.getLevelSubIcon(signalLevel));
                    signalPercent.setText(String.valueOf(signalLevel) + "%");
                    // Above 96 the button offers no estimate. Otherwise the promised gain is (100
                    // - level) / 3 + 2 percent in integer math, so 85 gives 15 / 3 + 2 = 7 and 50
                    // gives 16 + 2 = 18.
                    if (signalLevel > 96) {
                        signalText.setText(getString(R.string.wfsdk_signal_strong));
                        signalButton.setText(getString(R.string.wfsdk_enhance));
                    } else if (signalLevel > 80) {
                        signalText.setText(getString(R.string.wfsdk_signal_strong));
                        signalButton.setText(getString(R.string.wfsdk_enhance) + " +" + String.valueOf((100 - signalLevel) / 3 + 2) + "%");
                    } else {
                        signalText.setText(getString(R.string.wfsdk_signal_weak));
                        signalButton.setText(getString(R.string.wfsdk_enhance) + " +" + String.valueOf((100 - signalLevel) / 3 + 2) + "%");
                    }
                    findViewById(R.id.signal_container).setVisibility(View.VISIBLE);
                    issueCount += 1;
                    break;
                case msgDeviceAdmin:
                    findViewById(R.id.device_admin_container).setVisibility(View.VISIBLE);
                    issueCount += 1;
                    break;
            }
        }
    };

    public CheckScoreActivity() {
        super(R.layout.activity_check_score);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the shared boost flag so that a boost done before this screen opened is not taken
        // as a fix in onResume.
        CommonHelper.setBoostDone(false);
        circleOut = (CircleView)findViewById(R.id.circle_out);
        // Starts the outer arc at zero so that it grows together with the scan.
        circleOut.setup(getResources().getColor(R.color.wfsdk_circle_out), 12, true, false);
        circleOut.setAngle(0);

        speedPointer = (ImageView)findViewById(R.id.speed_pointer);
        speedScan = (ImageView)findViewById(R.id.speed_scan);
        startAngle = speedPointer.getRotation();
        scoreText = (TextView)findViewById(R.id.score_text);
        // If the custom font cannot be loaded, the score text keeps its default typeface.
        try {
            scoreText.setTypeface(CommonHelper.getDinTypeface(this));
        } catch (Exception e) {}

        levelIconSub = findViewById(R.id.level_icon_sub);
        signalPercent = (TextView) findViewById(R.id.signal_percent);
        signalText = (TextView) findViewById(R.id.signal_text);
        signalButton = (Button) findViewById(R.id.signal_btn);
        // Opens the signal screen tagged with the current network type. When neither Wi-Fi nor
        // mobile is connected, the intent carries no networkmode extra and no event is logged.
        View.OnClickListener gotoSignal = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckScoreActivity.this, SignalStrengthActivity.class);
                if(SpeedWiFiManager.isWifiConnected()) {
                    EventTracker.getInstance().logSignalEntry("CheckScore wifi");
                    intent.putExtra("networkmode", "wifi");
                } else if (SpeedWiFiManager.isMobileConnected()){
                    EventTracker.getInstance().logSignalEntry("CheckScore mobile");
                    intent.putExtra("networkmode", "mobile");
                }
                startActivity(intent);
            }
        };
        signalButton.setOnClickListener(gotoSignal);
        findViewById(R.id.signal_container).setOnClickListener(gotoSignal);

        // The boost button and the whole background card both open the boost screen. Its outcome
        // comes back through the shared boost flag that onResume reads.
        View.OnClickListener boostAction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().logBoostEntry("CheckScore");
                Intent boostIntent = new Intent(CheckScoreActivity.this, BoostActivity.class);
                boostIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(boostIntent);
            }
        };
        findViewById(R.id.boost_btn).setOnClickListener(boostAction);
        findViewById(R.id.background_container).setOnClickListener(boostAction);

        // Opens the network check screen in its security mode. The card is cleared in onResume
        // once the network appears in the saved list.
        View.OnClickListener checkAction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CheckScoreActivity.this, NetWorkCheckActivity.class).setAction("SecurityCheck"));
            }
        };
        findViewById(R.id.check_btn).setOnClickListener(checkAction);
        findViewById(R.id.security_container).setOnClickListener(checkAction);

        // Asks the system to activate this app's device admin receiver; onResume then checks
        // whether it became active.
        View.OnClickListener enableDeviceAdmin = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.getInstance().logDeviceAdminEntry("checkscore_open");
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                        new ComponentName(CheckScoreActivity.this, deviceAdminReceiver.class));
                startActivity(intent);
            }
        };
        findViewById(R.id.device_admin_btn).setOnClickListener(enableDeviceAdmin);
        findViewById(R.id.device_admin_container).setOnClickListener(enableDeviceAdmin);

        // The close button stays hidden until next_btn swaps the report for the ad panel.
        findViewById(R.id.close).setVisibility(View.GONE);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckScoreActivity.this.finish();
            }
        });

        // Replaces the report body with the ad panel. Because the body is now hidden, showResult
        // will not show this button again.
        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
                findViewById(R.id.body).setVisibility(View.GONE);
                findViewById(R.id.close).setVisibility(View.VISIBLE);
                findViewById(R.id.ad_container).setVisibility(View.VISIBLE);
            }
        });

        // The scan and the checks start together. The 6000 ms scan lets the delayed messages
        // arrive before the pointer reads score.
        startScanAnimation();
        checkSecurityStatus();
        setupAds();
    }

    /**
     * Fills one of two ad slots, chosen by a remote flag that defaults to WemobNativeAd. Each slot
     * becomes visible only when its ad loads.
     */
    private void setupAds() {
        if (RemoteConfig.getInstance().getBoolean("wemob-check-score", true)) {
            final WemobNativeAd adView = new WemobNativeAd(this, "native_check_score");
            adView.setAdListener(new WemobNativeAd.WemobAdListener(){
                @Override
                public void onAdFailed() {

                }

                @Override
                public void onAdLoaded() {
                    findViewById(R.id.ad_container_wemob).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdImpression() {

                }
            });
            ((ViewGroup) findViewById(R.id.ad_container_wemob)).addView(adView);
            // The other slot is hidden so that only one provider's container can show.
            findViewById(R.id.ad_container_admob).setVisibility(View.GONE);

        } else {
            NativeExpressAdView adView = new NativeExpressAdView(this);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            // The ad is 340 by 350, and its container row is given 350 dp of height to match.
            adView.setAdSize(new AdSize(340, 350));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    findViewById(R.id.ad_container_admob).setVisibility(View.VISIBLE);
                }
            });
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
            ((ViewGroup)findViewById(R.id.ad_container_admob)).addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonHelper.dpToPx(this, 350)));
        }
    }

    /**
     * Scores each check. A pass adds points immediately and nothing to issueCount; a failure adds
     * no points and posts a delayed message whose handler case shows the card.
     */
    private void checkSecurityStatus() {
        // check background app
        checkStartTime = SystemClock.uptimeMillis();
        AppTrafficManager.computeTraffic(this, new AppTrafficManager.TrafficCallback() {
            @Override
            public void onResult(List<BoostAppInfo> result) {
                // The list size is taken as the running app count. The points and card follow
                // through msgBackgroundApp rather than being set here.
                runningAppCount = result.size();
                if (handler != null) {
                    // 5000 ms from the start of the checks, so the card and its points land within
                    // the 6000 ms scan unless the result itself comes later.
                    handler.sendEmptyMessageAtTime(msgBackgroundApp, checkStartTime + 5000);
                }
            }
        });

        // check wifi network is secure
        boolean mobileConnected = SpeedWiFiManager.isMobileConnected();
        // A mobile connection counts as secure and earns the full 20 points.
        if (mobileConnected) {
            score += 20;
        } else {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network there are neither security points nor a security card.
            if(cm.getActiveNetworkInfo() != null) {
                // The active network's extra info serves as the key into the saved Wi-Fi
                // preferences.
                String ssid = cm.getActiveNetworkInfo().getExtraInfo();
                SharedPreferences sp = getSharedPreferences("wifi_saved", MODE_PRIVATE);
                boolean saved = sp.getBoolean(ssid, false);
                // A saved network earns 10 points now and 10 more if the asynchronous check
                // passes. Those late points move the pointer only if they land before the score
                // sweep computes its target, though showResult prints the score as it stands at
                // the end.
                if (saved) {
                    score += 10;
                    NetworkCheckUtils.checkSecurity(new NetworkCheckUtils.SecurityResultListener(){
                        @Override
                        public void onSecurityChecked(boolean success) {
                            if (success) {
                                score += 10;
                            }
                        }

                        @Override
                        public void onSslChecked(boolean success) {
                        }

                        @Override
                        public void onDnsChecked(boolean success) {
                        }
                    }, this);
                } else {
                    // the SSID is escaped so that a crafted network name is shown as plain text
                    ((TextView)findViewById(R.id.security_status)).setText(Html.fromHtml(getString(R.string.wfsdk_security_check_hint, TextUtils.htmlEncode(String.valueOf(SpeedWiFiManager.getConnectionInfo()
                            .getSSID())))));
                    // An unsaved network scores nothing here, and its card appears 3000 ms later.
                    handler.sendEmptyMessageDelayed(msgSecurity, 3000);
                }
            }
        }

        // check signal strength
        boolean poorSignal = !mobileConnected && CommonHelper.getSignalStrength() <= 95 && !CommonHelper.isSignalFresh() && SpeedWiFiAccessPointManager.getInstance().getConnectedAccessPoint() != null;
        // The signal counts as poor only on Wi-Fi with a connected access point, a level of 95 or
        // less and no fresh-signal flag. Any other case is worth 15 points straight away.
        if (poorSignal) {
            handler.sendEmptyMessageDelayed(msgSignal, 1500);
        } else {
            score += 15;
        }

        // check device admin
        try {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            boolean isAdminActive = devicePolicyManager.isAdminActive(new ComponentName(this, deviceAdminReceiver.class));
            if (!isAdminActive) {
                // An inactive admin shows its card after 600 ms. If the lookup throws, the check
                // is treated as passed and earns its 5 points.
                handler.sendEmptyMessageDelayed(msgDeviceAdmin, 600);
            } else {
                score += 5;
            }
        } catch (Exception e) {
            score += 5;
        }
    }

    private void startScanAnimation() {
        // Sweeps from startAngle to startAngle + 250 over 6000 ms. Meanwhile the text counts 0 to
        // 100 as progress, not as the score.
        ObjectAnimator rotator = ObjectAnimator.ofFloat(speedScan, "rotation", startAngle, startAngle + maxSweep);
        rotator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: an animated value of startAngle + 125 gives 125 degrees, and the text
                // shows 125 * 100 / 250 = 50.
                int rotation = (int) ( (Float) animation.getAnimatedValue() - startAngle);
                circleOut.setAngle(rotation);
                scoreText.setText(String.valueOf(rotation * 100 / maxSweep));
            }
        });
        rotator.addListener(new AnimUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The scanner hands over to the pointer, which then animates from where the scan
                // stopped.
                speedScan.setVisibility(View.GONE);
                speedPointer.setVisibility(View.VISIBLE);

                startScoreAnimation();
            }
        });
        rotator.setDuration(6000);
        rotator.start();
    }

    /**
     * Swings the pointer to the current score. It runs once after the scan and again from onResume
     * after each fix.
     */
    private void startScoreAnimation() {

        // Example: a score of 75 gives 75 * 250 / 100 = 187 degrees in integer math.
        int scoreToSweep = score * maxSweep / 100;
        // The start is speedScan's rotation, which stays at startAngle + 250 once the scan ends.
        // Every run, including reruns from onResume, therefore sweeps down from the full mark.
        ObjectAnimator rotator2 = ObjectAnimator.ofFloat(speedPointer, "rotation", speedScan.getRotation(), scoreToSweep + startAngle);
        rotator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int rotation = (int) ( (Float) animation.getAnimatedValue() - startAngle);
                circleOut.setAngle(rotation);
                scoreText.setText(String.valueOf(rotation * 100 / maxSweep));
            }
        });
        rotator2.addListener(new AnimUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showResult();
            }
        });
        // The overshoot carries the needle briefly past its target, so the text can read above the
        // score mid-sweep. showResult then writes the exact value.
        rotator2.setInterpolator(new OvershootInterpolator());
        rotator2.setDuration(2000);
        rotator2.start();
    }

    /**
     * At the end of each pointer sweep, writes the exact score and the issue summary, which gives
     * the count when any card is still open.
     */
    private void showResult() {
        scoreText.setText(String.valueOf(score));

        if (issueCount == 0) {
            ((TextView)findViewById(R.id.scan_text)).setText(getString(R.string.wfsdk_check_finish));
        } else {
            ((TextView)findViewById(R.id.scan_text)).setText(getString(R.string.wfsdk_check_result, issueCount));
        }

        // next_btn is offered only while the report body is still shown.
        if (findViewById(R.id.body).getVisibility() == View.VISIBLE) {
            findViewById(R.id.next_btn).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stores the final score and issue count through CommonHelper when the activity is
        // destroyed.
        CommonHelper.setLastScore(score);
        CommonHelper.setLastIssueCount(issueCount);
    }

    /**
     * Rechecks each visible card when the user returns. A fixed issue adds its points, hides its
     * card, lowers issueCount and replays the pointer sweep, so several fixes found together start
     * several sweeps.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (findViewById(R.id.background_container).getVisibility() == View.VISIBLE) {
            // The boost flag is cleared as soon as it is used, so one boost cannot be counted
            // twice.
            if (CommonHelper.isBoostDone()) {
                CommonHelper.setBoostDone(false);
                // Adds back exactly the points withheld for running apps, which brings the
                // background part to the full 20.
                score += backgroundBoost;
                findViewById(R.id.background_container).setVisibility(View.GONE);
                issueCount -= 1;
                startScoreAnimation();
            }
        }
        if (findViewById(R.id.security_container).getVisibility() == View.VISIBLE) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm.getActiveNetworkInfo() != null) {
                String ssid = cm.getActiveNetworkInfo().getExtraInfo();
                SharedPreferences sp = getSharedPreferences("wifi_saved", MODE_PRIVATE);
                boolean saved = sp.getBoolean(ssid, false);
                if (saved) {
                    // An unsaved network scored 0 at check time, so saving it now adds the full
                    // 20.
                    score += 20;
                    findViewById(R.id.security_container).setVisibility(View.GONE);
                    issueCount -= 1;
                    startScoreAnimation();
                }
            }
        }
        if (findViewById(R.id.signal_container).getVisibility() == View.VISIBLE) {
            // A fresh signal flag earns the 15 points that the poor-signal check withheld.
            if (CommonHelper.isSignalFresh()) {
                score += 15;
                findViewById(R.id.signal_container).setVisibility(View.GONE);
                issueCount -= 1;
                startScoreAnimation();
            }
        }
        if (findViewById(R.id.device_admin_container).getVisibility() == View.VISIBLE) {
            try {
                DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                boolean isAdminActive = devicePolicyManager.isAdminActive(new ComponentName(this, deviceAdminReceiver.class));
                // Activation earns the withheld 5 points. If the lookup throws, the card stays in
                // place.
                if (isAdminActive) {
                    score += 5;
                    findViewById(R.id.device_admin_container).setVisibility(View.GONE);
                    issueCount -= 1;
                    startScoreAnimation();
                }
            } catch (Exception e) {
            }
        }
    }
}
