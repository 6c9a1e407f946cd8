/*
 * Runs a staged network check in one screen: internet connection, Wi-Fi encryption, DNS, SSL and
 * ARP checks, then a download speed test, followed by an animated summary and an ad. Every step
 * goes through the handler's message codes. A start message shows a row, spins its loader and
 * launches a NetworkCheckUtils check. The matching listener callback posts a result message, often
 * delayed. Its show...Result method marks the row, slides rows up and posts the next start
 * message. The fields allPassed and resultType carry outcomes across steps into showFinalAnimation
 * and animateResultToTop, which end the run either after a failed connection or after the speed
 * test.
 */
package com.melnovio.netmaster.app.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.melnovio.netmaster.R;
import com.melnovio.netmaster.ads.WemobNativeAd;
import com.melnovio.netmaster.app.config.RemoteConfig;
import com.melnovio.netmaster.app.view.ScanningView;
import com.melnovio.netmaster.app.view.SpeedTestView;
import com.melnovio.netmaster.base.BaseActivity;
import com.melnovio.netmaster.stats.EventTracker;
import com.melnovio.netmaster.utils.AnimUtils;
import com.melnovio.netmaster.utils.CommonHelper;
import com.melnovio.netmaster.utils.Logger;
import com.melnovio.netmaster.utils.NetworkCheckUtils;
import com.melnovio.speedwifilibrary.api.SpeedWiFiAccessPointInfo;
import com.melnovio.speedwifilibrary.api.SpeedWiFiAccessPointManager;
import com.melnovio.speedwifilibrary.api.SpeedWiFiManager;
import com.melnovio.speedwifilibrary.api.WiFiStateListener;

public class NetWorkCheckActivity extends BaseActivity implements
        NetworkCheckUtils.SpeedListener, NetworkCheckUtils.ConnectionCheckListener,
        NetworkCheckUtils.SecurityCheckListener, WiFiStateListener {
    private static final int colorWhite = Color.WHITE;
    private ScanningView scanningView;
    private SpeedTestView speedTestView;
    /**
     * Connection result code saved by showConnectionResult. It stays 0 until step 1 arrives, and
     * animateResultToTop gives codes 2 and 3 their own summary text.
     */
    private int resultType;
    private RelativeLayout topLayout;
    private RelativeLayout middleLayout;
    private LinearLayout internetLayout, wifiEncryptedLayout, dnsLayout, sslLayout, arpLayout;
    private LinearLayout downloadLayout, uploadLayout;
    private LinearLayout bottomConnectedLayout, bottomSecurityLayout, bottomSpeedLayout;
    private ImageView internetStatus, wifiEncryptedStatus, dnsStatus, sslStatus, arpStatus;
    private ImageView downloadStatus, uploadStatus;
    private ImageView bottomConnectedStatus, bottomSecurityStatus, bottomSpeedStatus;
    private ImageView internetLoading, wifiEncryptedLoading, dnsLoading, sslLoading, arpLoading;
    private ImageView downloadLoading, uploadLoading;
    private ImageView bottomConnectedLoading, bottomSecurityLoading, bottomSpeedLoading;
    private TextView bottomConnectedText, bottomSecurityText, bottomSpeedText;
    private FrameLayout bottomLayout;
    /**
     * Starts true and any failed step sets it to false; nothing sets it back to true. The ARP
     * summary, the final icon and the summary text all read it.
     */
    private boolean allPassed = true;
    /**
     * Step codes: 0, 2, 4, 6, 8 and 10 start a check, and 1, 3, 5, 7, 9 and 11 carry its result in
     * msg.obj. Code 14 runs the closing layout move and 15 carries live speed samples. Any other
     * code goes to the default branch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.log("msg.what: " + msg.what + ", msg.obj: " + msg.obj);
            // Delayed messages can still arrive after the close button calls finish(). Returning
            // here keeps them from animating views or starting new checks.
            if (isFinishing()) {
                Logger.log("finished...");
                return;
            }
            switch (msg.what) {
                // Step 0 starts the connection check. Its answer comes back through
                // onConnectionChecked, which posts step 1 after 1500 ms.
                case 0:
                    scanningView.setBgResource(R.drawable.boost_bg);
                    scanningView.setMidBgResource(R.drawable.network_check_connected);
                    scanningView.setShowPoint(false);
                    scanningView.startScan();
                    startLoading(internetLoading);
                    fadeIn(internetLayout);
                    startLoading(bottomConnectedLoading);
                    NetworkCheckUtils.checkConnection(NetWorkCheckActivity.this, NetWorkCheckActivity.this);
                    break;
                case 1:
                    // The cast unboxes the Integer that onConnectionChecked boxed into the
                    // message.
                    showConnectionResult((int) msg.obj);
                    break;
                case 2:
                    scanningView.setMidBgResource(R.drawable.network_check_safe);
                    startLoading(wifiEncryptedLoading);
                    fadeIn(wifiEncryptedLayout);
                    startLoading(bottomSecurityLoading);
                    // Encryption is read right now rather than through a callback, and step 3 only
                    // shows the value 800 ms later. onWifiEncryptionFinished is therefore not part
                    // of the chain.
                    handler.sendMessageDelayed(Message.obtain(handler, 3, NetworkCheckUtils.isWifiEncrypted()), 800);
                    break;
                case 3:
                    showWifiEncryptionResult((Boolean) msg.obj);
                    break;
                case 4:
                    startLoading(dnsLoading);
                    fadeIn(dnsLayout);
                    // The result returns through onDnsCheckFinished, which posts step 5.
                    NetworkCheckUtils.checkDns(NetWorkCheckActivity.this, NetWorkCheckActivity.this);
                    break;
                case 5:
                    showDnsResult((Boolean) msg.obj);
                    break;
                case 6:
                    startLoading(sslLoading);
                    fadeIn(sslLayout);
                    // The result returns through onSslCheckFinished, which posts step 7.
                    NetworkCheckUtils.checkSsl(NetWorkCheckActivity.this);
                    break;
                case 7:
                    showSslResult((Boolean) msg.obj);
                    break;
                case 8:
                    startLoading(arpLoading);
                    fadeIn(arpLayout);
                    // The result returns through onArpCheckFinished, which posts step 9.
                    NetworkCheckUtils.checkArp(NetWorkCheckActivity.this);
                    break;
                case 9:
                    showArpResult((Boolean) msg.obj);
                    break;
                case 10:
                    // Step 10 starts the speed phase: the top area's two views are toggled, with
                    // the scanning view 100 ms later. startSpeedTest reports samples through
                    // onSpeedUpdate (code 15) and the final figure through onTestFinished (code
                    // 11).
                    AnimUtils.toggle(speedTestView);
                    AnimUtils.toggle(scanningView, 100);
                    startLoading(downloadLoading);
                    fadeIn(downloadLayout);
                    startLoading(bottomSpeedLoading);
                    NetworkCheckUtils.startSpeedTest(NetWorkCheckActivity.this);
                    break;
                case 11:
                    showDownloadResult((long) msg.obj);
                    break;
                case 14:
                    // Posted by showFinalAnimation 600 ms after its 500 ms animation set starts,
                    // so the move to the top begins once that set has ended.
                    animateResultToTop();
                    break;
                case 15:
                    showSpeed((long) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Only result 1 lets the run continue to the encryption step. Any other value marks the
     * connection row as failed, sets allPassed to false and ends the run at once, so steps 2 to 11
     * are never posted. resultType keeps the value for the summary text.
     */
    private void showConnectionResult(int result) {
        resultType = result;
        internetLoading.clearAnimation();
        internetLoading.setVisibility(View.INVISIBLE);
        TextView tvInternet = internetLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_text));
        bottomConnectedLoading.clearAnimation();
        bottomConnectedLoading.setVisibility(View.INVISIBLE);
        // The bottom "connected" label and icon become fully opaque here whichever branch follows.
        bottomConnectedText.setAlpha(1f);
        bottomConnectedStatus.setAlpha(1f);
        if (result == 1) {
            // The ad load starts only after a successful connection, so a failed run never
            // requests one.
            showAd();
            tvInternet.setTextColor(colorWhite);
            internetStatus.setImageResource(R.drawable.wfsdk_finish);
            internetLayout.clearAnimation();
            slideUp(internetLayout);
            // Called after the bottom row is laid out, because showLeftCircles sizes its dots from
            // the on-screen positions of the bottom status icons.
            showLeftCircles();
            handler.sendEmptyMessageDelayed(2, 500);
        } else {
            tvInternet.setTextColor(0xffffbd49);
            internetStatus.setImageResource(R.drawable.wfsdk_ic_failed);
            bottomConnectedText.setText(R.string.wfsdk_network_disconnect);
            bottomConnectedText.setTextColor(0xffffbd49);
            // A fail marker is added as an extra child of the status icon's parent. The cast
            // requires that parent to be a RelativeLayout, as in the layout resource.
            ImageView ivFail = new ImageView(this);
            ivFail.setImageResource(R.drawable.network_res_fail);
            ((RelativeLayout) bottomConnectedStatus.getParent()).addView(ivFail);
            allPassed = false;
            showFinalAnimation();
        }
    }

    private void fadeOut(View view) {
        animateAlpha(view, false, 0);
    }

    private void fadeInWithDelay(View view, int delay) {
        animateAlpha(view, true, delay);
    }

    /**
     * Each animation runs 500 ms from a fixed start value, not from the current alpha. A fade-in
     * therefore first snaps the view to fully transparent.
     */
    private void animateAlpha(View view, boolean fadeIn, int delay) {
        ObjectAnimator animator;
        if (fadeIn) {
            animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(500);
        } else {
            animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(500);
        }
        animator.setStartDelay(delay);
        animator.start();
    }

    /**
     * Each call moves the view 40 dp further up from its current translationY, so the shifts add
     * up. internetLayout is moved four times, which puts it 160 dp above its laid-out position.
     */
    private void slideUp(View view) {
        float from = view.getTranslationY();
        ObjectAnimator.ofFloat(view, "translationY", from, from - CommonHelper.dpToPx(this, 40f)).setDuration(800).start();
    }

    private void fadeIn(View view) {
        animateAlpha(view, true, 0);
    }

    /**
     * Used for both live samples (code 15) and the final result. The gauge angle comes from
     * speedToDegree, and the text is Formatter.formatFileSize plus "/s". A zero speed turns the
     * text to the warning color, and nothing here resets it to white.
     */
    private void showSpeed(long speed) {
        speedTestView.setSpeed(speed);
        speedTestView.setDegree(speedTestView.speedToDegree(speed));
        bottomSpeedText.setText(Formatter.formatFileSize(getApplicationContext(), speed) + "/s");
        bottomSpeedText.setAlpha(1f);
        if (speed == 0) {
            bottomSpeedText.setTextColor(0xffffbd49);
        }
    }

    private void startLoading(View view) {
        AnimUtils.startLoading(view, 900);
    }

    /**
     * A positive speed counts as a pass, and only then is the connected access point marked as
     * checked. Zero counts as a fail and adds the fail marker. Either way the final speed is shown
     * and the run ends with showFinalAnimation.
     */
    private void showDownloadResult(long speed) {
        downloadLoading.clearAnimation();
        downloadLoading.setVisibility(View.INVISIBLE);
        TextView tvDownload = downloadLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_text));
        bottomSpeedLoading.clearAnimation();
        bottomSpeedLoading.setVisibility(View.INVISIBLE);
        bottomSpeedStatus.setAlpha(1f);
        if (speed > 0) {
            saveCurrentAccessPoint();
            downloadStatus.setImageResource(R.drawable.wfsdk_finish);
            tvDownload.setTextColor(colorWhite);
        } else {
            tvDownload.setTextColor(0xffffbd49);
            downloadStatus.setImageResource(R.drawable.wfsdk_ic_failed);
            ImageView ivFail = new ImageView(NetWorkCheckActivity.this);
            ivFail.setImageResource(R.drawable.network_res_fail);
            ((RelativeLayout) bottomSpeedStatus.getParent()).addView(ivFail);
            allPassed = false;
        }
        showSpeed(speed);
        showFinalAnimation();
    }

    /**
     * A failed encryption check does not stop the run; it only clears allPassed. The two visible
     * rows then move up together, and step 4 follows 500 ms later.
     */
    private void showWifiEncryptionResult(boolean encrypted) {
        wifiEncryptedLoading.clearAnimation();
        wifiEncryptedLoading.setVisibility(View.INVISIBLE);
        TextView tvWifiEncrypted = wifiEncryptedLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_text));
        if (encrypted) {
            wifiEncryptedStatus.setImageResource(R.drawable.wfsdk_finish);
            tvWifiEncrypted.setTextColor(colorWhite);
        } else {
            tvWifiEncrypted.setTextColor(0xffffbd49);
            wifiEncryptedStatus.setImageResource(R.drawable.wfsdk_ic_failed);
            allPassed = false;
        }
        slideUp(internetLayout);
        slideUp(wifiEncryptedLayout);
        handler.sendEmptyMessageDelayed(4, 500);
    }

    /**
     * As with encryption, a failure only clears allPassed. Three rows move up and step 6 follows
     * 500 ms later.
     */
    private void showDnsResult(boolean safe) {
        dnsLoading.clearAnimation();
        dnsLoading.setVisibility(View.INVISIBLE);
        TextView tvDns = dnsLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_text));
        if (safe) {
            dnsStatus.setImageResource(R.drawable.wfsdk_finish);
            tvDns.setTextColor(colorWhite);
        } else {
            tvDns.setTextColor(0xffffbd49);
            dnsStatus.setImageResource(R.drawable.wfsdk_ic_failed);
            allPassed = false;
        }
        slideUp(internetLayout);
        slideUp(wifiEncryptedLayout);
        slideUp(dnsLayout);
        handler.sendEmptyMessageDelayed(6, 500);
    }

    /**
     * By now internetLayout is on its fourth 40 dp shift, so it fades out while moving. The other
     * rows shift up and step 8 follows after 500 ms.
     */
    private void showSslResult(boolean safe) {
        sslLoading.clearAnimation();
        sslLoading.setVisibility(View.INVISIBLE);
        TextView tvSsl = sslLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_text));
        if (safe) {
            sslStatus.setImageResource(R.drawable.wfsdk_finish);
            tvSsl.setTextColor(colorWhite);
        } else {
            tvSsl.setTextColor(0xffffbd49);
            sslStatus.setImageResource(R.drawable.wfsdk_ic_failed);
            allPassed = false;
        }
        fadeOut(internetLayout);
        slideUp(internetLayout);
        slideUp(wifiEncryptedLayout);
        slideUp(dnsLayout);
        slideUp(sslLayout);
        handler.sendEmptyMessageDelayed(8, 500);
    }

    /**
     * ARP is the last security step, so the bottom "security" spinner stops here along with the
     * row's own.
     */
    private void showArpResult(boolean safe) {
        arpLoading.clearAnimation();
        arpLoading.setVisibility(View.INVISIBLE);
        bottomSecurityLoading.clearAnimation();
        bottomSecurityLoading.setVisibility(View.INVISIBLE);
        TextView tvArp = arpLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_text));
        if (safe) {
            arpStatus.setImageResource(R.drawable.wfsdk_finish);
            tvArp.setTextColor(colorWhite);
        } else {
            tvArp.setTextColor(0xffffbd49);
            arpStatus.setImageResource(R.drawable.wfsdk_ic_failed);
            allPassed = false;
        }
        // bottom text
        bottomSecurityText.setAlpha(1f);
        bottomSecurityStatus.setAlpha(1f);
        // The summary is safe only if encryption, read again now, is on, no earlier step failed
        // and ARP passed. Otherwise it shows the unsafe text in the warning color with a fail
        // marker.
        if (NetworkCheckUtils.isWifiEncrypted() && allPassed && safe) {
            bottomSecurityText.setText(R.string.wfsdk_network_security_res_safe);
        } else {
            bottomSecurityText.setText(R.string.wfsdk_network_security_res_unsafe);
            bottomSecurityText.setTextColor(0xffffbd49);
            ImageView ivFail = new ImageView(this);
            ivFail.setImageResource(R.drawable.network_res_fail);
            ((RelativeLayout) bottomSecurityStatus.getParent()).addView(ivFail);
        }
        // The encryption row fades out in turn while all four remaining rows move up. Step 10 and
        // the right-hand dots then start the speed phase.
        fadeOut(wifiEncryptedLayout);
        slideUp(wifiEncryptedLayout);
        slideUp(dnsLayout);
        slideUp(sslLayout);
        slideUp(arpLayout);
        handler.sendEmptyMessageDelayed(10, 500);
        showRightCircles();
    }

    /**
     * Each row layout must contain children tagged with the status, loading and text tag strings,
     * because findViewWithTag gives null when a tag is missing. initViews has to run before step
     * 0, since every handler step uses these fields.
     */
    private void initViews() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        topLayout = (RelativeLayout) findViewById(R.id.wfsdk_network_top);
        scanningView = (ScanningView) findViewById(R.id.scan_view);
        speedTestView = (SpeedTestView) findViewById(R.id.speed_test_view);
        middleLayout = (RelativeLayout) findViewById(R.id.wfsdk_network_middle);
        internetLayout = (LinearLayout) findViewById(R.id.wfsdk_network_internet_connection);
        internetStatus = internetLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_status));
        internetLoading = internetLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_loading));
        wifiEncryptedLayout = (LinearLayout) findViewById(R.id.wfsdk_network_wifi_encrypted);
        wifiEncryptedStatus = wifiEncryptedLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_status));
        wifiEncryptedLoading = wifiEncryptedLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_loading));
        dnsLayout = (LinearLayout) findViewById(R.id.wfsdk_network_dns_security);
        dnsStatus = dnsLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_status));
        dnsLoading = dnsLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_loading));
        sslLayout = (LinearLayout) findViewById(R.id.wfsdk_network_ssl_security);
        sslStatus = sslLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_status));
        sslLoading = sslLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_loading));
        arpLayout = (LinearLayout) findViewById(R.id.wfsdk_network_arp_security);
        arpStatus = arpLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_status));
        arpLoading = arpLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_loading));
        downloadLayout = (LinearLayout) findViewById(R.id.wfsdk_network_download_test);
        downloadStatus = downloadLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_status));
        downloadLoading = downloadLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_loading));
        uploadLayout = (LinearLayout) findViewById(R.id.wfsdk_network_upload_test);
        uploadStatus = uploadLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_status));
        uploadLoading = uploadLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_loading));
        bottomLayout = (FrameLayout) findViewById(R.id.wfsdk_network_bottom);
        bottomConnectedLayout = (LinearLayout) findViewById(R.id.wfsdk_network_bottom_connected);
        bottomConnectedLoading = bottomConnectedLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_loading));
        bottomConnectedStatus = bottomConnectedLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_status));
        bottomConnectedText = bottomConnectedLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_text));
        bottomSecurityLayout = (LinearLayout) findViewById(R.id.wfsdk_network_bottom_security);
        bottomSecurityLoading = bottomSecurityLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_loading));
        bottomSecurityStatus = bottomSecurityLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_status));
        bottomSecurityText = bottomSecurityLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_text));
        bottomSpeedLayout = (LinearLayout) findViewById(R.id.wfsdk_network_bottom_speed);
        bottomSpeedLoading = bottomSpeedLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_loading));
        bottomSpeedStatus = bottomSpeedLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_status));
        bottomSpeedText = bottomSpeedLayout.findViewWithTag(getString(R.string.wfsdk_network_tag_text));
    }

    /**
     * Called only after a speed test with a positive result. When no access point is connected, an
     * exception event is logged instead of updating.
     */
    private void saveCurrentAccessPoint() {
        SpeedWiFiAccessPointInfo accessPoint = SpeedWiFiAccessPointManager.getInstance().getConnectedAccessPoint();
        if (accessPoint != null) {
            // mark the current access point as checked
            accessPoint.setChecked(true);
            SpeedWiFiAccessPointManager.getInstance().updateAccessPoint(this, accessPoint);
        } else {
            EventTracker.getInstance().logEvent("exception", "update null MapAPInfo");
        }
    }

    /**
     * On a pass, the base image and the check mark both scale in from zero. On any failure, the
     * base image is swapped for the warning icon and the mark stays unscaled. The speed gauge
     * fades out over the same 500 ms either way.
     */
    private void showFinalAnimation() {
        scanningView.stopScan();
        ImageView ivResBase = (ImageView) findViewById(R.id.wfsdk_network_top_finish);
        ImageView ivResMark = (ImageView) findViewById(R.id.wfsdk_network_top_finish2);
        if (!allPassed) {
            ivResBase.setImageResource(R.drawable.warn_white_big);
        }
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(speedTestView, "alpha", 1f, 0f);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(ivResBase, "scaleY", 0f, 1f);
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(ivResBase, "scaleX", 0f, 1f);
        AnimatorSet set1 = new AnimatorSet();
        if (allPassed) {
            ObjectAnimator oa4 = ObjectAnimator.ofFloat(ivResMark, "scaleY", 0f, 1f);
            ObjectAnimator oa5 = ObjectAnimator.ofFloat(ivResMark, "scaleX", 0f, 1f);
            set1.play(oa1).with(oa2).with(oa3).with(oa4).with(oa5);
        } else {
            set1.play(oa1).with(oa2).with(oa3);
        }
        set1.setDuration(500);
        set1.start();
        handler.sendEmptyMessageDelayed(14, 600);
    }

    /**
     * Marks a rating prompt as pending. When the active network is Wi-Fi, it stores true in the
     * "wifi_saved" preferences under the key returned by getExtraInfo. It then moves the whole
     * screen into its result state.
     */
    private void animateResultToTop() {
        CommonHelper.markRatingPending();
        ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (conn.getActiveNetworkInfo() != null && conn.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
            String ssid = conn.getActiveNetworkInfo().getExtraInfo();
            getSharedPreferences("wifi_saved", MODE_PRIVATE).edit().putBoolean(ssid, true).apply();
        }
        ImageView ivResBase = (ImageView) findViewById(R.id.wfsdk_network_res_base);
        // setPivotX and setPivotY take pixels, so 0.5f puts the pivot at the top-left corner.
        // Scaling about that corner and then shifting by the corner difference lines topLayout up
        // with the result image.
        ivResBase.setPivotX(0.5f);
        ivResBase.setPivotY(0.5f);
        int[] loc = new int[2];
        ivResBase.getLocationInWindow(loc);

        int[] loc2 = new int[2];
        bottomLayout.getLocationInWindow(loc2);

        topLayout.setPivotX(0.5f);
        topLayout.setPivotY(0.5f);
        int[] loc3 = new int[2];
        topLayout.getLocationInWindow(loc3);

        // Moves the bottom layout to just below the result image. Example: image top at 300 with
        // height 100, bottom layout top at 1500. That gives 300 − 1500 + 1200/10 = −1080, so the
        // layout lands at 420, 20 px under the image. The integer division truncates, so a height
        // of 95 adds 114.
        int targetY = loc[1] - loc2[1] + 12 * ivResBase.getHeight() / 10;

        ObjectAnimator oa1 = ObjectAnimator.ofFloat(middleLayout, "alpha", 1f, 0f);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, targetY);

        float transY = loc[1] - loc3[1];
        float transX = loc[0] - loc3[0];
        // The scale factors are the size ratio between the result image and the top panel. A 200
        // px wide image and a 1000 px wide panel give 0.2.
        float scaleX = ivResBase.getWidth() * 1.0f / topLayout.getWidth();
        float scaleY = ivResBase.getHeight() * 1.0f / topLayout.getHeight();

        ObjectAnimator oa3 = ObjectAnimator.ofFloat(topLayout, "translationY", 0, transY);
        ObjectAnimator oa4 = ObjectAnimator.ofFloat(topLayout, "translationX", 0, transX);
        ObjectAnimator oa5 = ObjectAnimator.ofFloat(topLayout, "scaleY", 1f, scaleY);
        ObjectAnimator oa6 = ObjectAnimator.ofFloat(topLayout, "scaleX", 1f, scaleX);

        // add bottom text
        TextView tvResText = (TextView) findViewById(R.id.wfsdk_network_res_text);
        // Code 2 gets a tappable "no network" text that opens WFActivity with action CONNECT and
        // closes this screen. Code 3 gets the invalid-network text. All other codes are worded by
        // allPassed.
        if (resultType == 2) {
            tvResText.setText(R.string.no_network);
            tvResText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(NetWorkCheckActivity.this, WFActivity.class).setAction("CONNECT"));
                    finish();
                }
            });
        } else if (resultType == 3) {
            tvResText.setText(R.string.invalid_network);
        } else if (!allPassed) {
            tvResText.setText(R.string.unsafe_network);
        } else {
            tvResText.setText(R.string.network_check_finish);
        }
        ObjectAnimator oa7 = ObjectAnimator.ofFloat(tvResText, "alpha", 0f, 1f);

        // show ad
        View adContainer = findViewById(R.id.wfsdk_network_ad);
        adContainer.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        // The ad container fills the space left under the moved bottom layout. Example: a decor
        // height of 1920, getBottom 1700 and targetY −1080 give 1920 − 620 = 1300 px. It then
        // slides in from the decor height up to 620.
        adLayoutParams.height = getWindow().getDecorView().getMeasuredHeight() - (bottomLayout.getBottom() + targetY);
        adContainer.setLayoutParams(adLayoutParams);
        ObjectAnimator oa8 = ObjectAnimator.ofFloat(adContainer, "translationY",
                getWindow().getDecorView().getMeasuredHeight(), targetY + bottomLayout.getBottom());

        AnimatorSet set2 = new AnimatorSet();
        // All eight animations play together over 500 ms: middle fade, bottom move, top shift and
        // scale, text fade-in and ad slide.
        set2.play(oa1).with(oa2).with(oa3).with(oa4).with(oa5).with(oa6).with(oa7).with(oa8);

        set2.setDuration(500);
        set2.start();
    }

    /**
     * Spans the dots between the connected and security icons. Example: connected icon at x 100,
     * security icon at x 500, icon width 60 gives a width of 340 starting at x 160. Every dot
     * fades in after the same 100 ms delay.
     */
    private void showLeftCircles() {
        LinearLayout circleLayout = (LinearLayout) findViewById(R.id.wfsdk_network_circle_l);
        circleLayout.setVisibility(View.VISIBLE);
        // init layout width and position
        ViewGroup.LayoutParams params = circleLayout.getLayoutParams();
        int[] loc0 = new int[2];
        bottomSecurityStatus.getLocationInWindow(loc0);
        int[] loc1 = new int[2];
        bottomConnectedStatus.getLocationInWindow(loc1);
        params.width = loc0[0] - loc1[0] - bottomSecurityStatus.getWidth();
        circleLayout.setLayoutParams(params);
        circleLayout.setX(loc1[0] + bottomSecurityStatus.getWidth());
        // init circles
        for (int i = 0; i < circleLayout.getChildCount(); i++) {
            View circle = circleLayout.getChildAt(i);
            fadeInWithDelay(circle, 100);
        }
    }

    /**
     * Same layout as showLeftCircles, but for the gap between the security and speed icons.
     * Example: security at 500, speed at 900 and width 60 give a width of 340 starting at x 560.
     */
    private void showRightCircles() {
        LinearLayout circleLayout = (LinearLayout) findViewById(R.id.wfsdk_network_circle_r);
        circleLayout.setVisibility(View.VISIBLE);
        // init layout width and position
        ViewGroup.LayoutParams params = circleLayout.getLayoutParams();
        int[] loc0 = new int[2];
        bottomSecurityStatus.getLocationInWindow(loc0);
        int[] loc1 = new int[2];
        bottomSpeedStatus.getLocationInWindow(loc1);
        params.width = loc1[0] - loc0[0] - bottomSecurityStatus.getWidth();
        circleLayout.setLayoutParams(params);
        circleLayout.setX(loc0[0] + bottomSecurityStatus.getWidth());
        // init circles
        for (int i = 0; i < circleLayout.getChildCount(); i++) {
            View circle = circleLayout.getChildAt(i);
            fadeInWithDelay(circle, 100);
        }
    }

    private void showAd() {
        loadAd();
    }

    /**
     * The remote flag defaults to true and then selects the WemobNativeAd, which is added at once
     * while the AdMob container is hidden. Otherwise a 340×350 NativeExpressAdView loads into a
     * 350 dp high container. In both cases the container is made visible only in onAdLoaded.
     */
    private void loadAd() {
        if (RemoteConfig.getInstance().getBoolean("wemob-network-check", true)) {
            WemobNativeAd nativeAd = new WemobNativeAd(this, "native_network_check");
            nativeAd.setAdListener(new WemobNativeAd.WemobAdListener() {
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
                public void onAdClosed() {

                }
            });
            ViewGroup adContainer = (ViewGroup) findViewById(R.id.ad_container_wemob);
            adContainer.addView(nativeAd);
            findViewById(R.id.ad_container_admob).setVisibility(View.GONE);
        } else {
            NativeExpressAdView adView = new NativeExpressAdView(this);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.setAdSize(new AdSize(340, 350));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    findViewById(R.id.ad_container_admob).setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(new AdRequest.Builder().build());
            ViewGroup adContainer = (ViewGroup) findViewById(R.id.ad_container_admob);
            adContainer.addView(adView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonHelper.dpToPx(this, 350f)));
        }
    }

    /**
     * Passes this screen's layout resource to BaseActivity. initViews relies on that hierarchy
     * being in place once super.onCreate returns.
     */
    public NetWorkCheckActivity() {
        super(R.layout.wfsdk_activity_network_check);
    }

    @Override
    public void onSpeedTestStarted() {
    }

    @Override
    public void onSpeedTestFinished() {
    }

    @Override
    public void onConnectionChecked(int result, float seconds) {
        // The connection result is passed on to step 1. The 1500 ms delay sets how long the
        // connection row keeps spinning.
        handler.sendMessageDelayed(Message.obtain(handler, 1, result), 1500);
    }

    /**
     * The final speed goes through the handler, so the result screen is updated inside
     * handleMessage rather than in this callback.
     */
    @Override
    public void onTestFinished(long speed) {
        handler.sendMessage(handler.obtainMessage(11, speed));
    }

    @Override
    public void onNetworkStateChanged(NetworkInfo.DetailedState state) {

    }

    @Override
    public void onDnsCheckFinished(boolean safe) {
        // The 800 ms delay here, and for the SSL and ARP results, keeps each row's loading spinner
        // on screen for a while before its result appears.
        handler.sendMessageDelayed(Message.obtain(handler, 5, safe), 800);
    }

    @Override
    public void onConnectionCheckStarted() {
    }

    /**
     * Each sample goes through the handler as code 15 without delay, so the gauge follows the test
     * as it runs.
     */
    @Override
    public void onSpeedUpdate(long speed) {
        handler.sendMessage(handler.obtainMessage(15, speed));
    }

    @Override
    public void onSslCheckFinished(boolean safe) {
        handler.sendMessageDelayed(Message.obtain(handler, 7, safe), 800);
    }

    @Override
    public void onSecurityCheckStarted() {
    }

    @Override
    public void onArpCheckFinished(boolean safe) {
        handler.sendMessageDelayed(Message.obtain(handler, 9, safe), 800);
    }

    @Override
    public void onDnsCheckStarted() {
    }

    @Override
    public void onWifiEncryptionFinished(boolean encrypted) {
    }

    /**
     * A Wi-Fi drop is only logged; it does not stop or change the running check chain.
     */
    @Override
    public void onWiFiDisconnected() {
        EventTracker.getInstance().logDebug("NetworkCheck", "onWiFiDisConnected");
    }

    /**
     * The listener is registered and the views are bound before step 0 is posted. The message is
     * only handled after onCreate returns, so every field is set by the time case 0 runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String action = getIntent().getAction();
        Logger.log("from: " + action);
        EventTracker.getInstance().logEvent("start", action);
        SpeedWiFiManager.addListener(this);
        initViews();
        handler.sendEmptyMessage(0);
    }

    /**
     * Only the Wi-Fi listener is removed here. Messages still queued are dropped by the
     * isFinishing check in handleMessage.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SpeedWiFiManager.removeListener(this);
    }
}
