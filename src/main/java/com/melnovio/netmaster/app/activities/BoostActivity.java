/*
 * Runs a timed boost screen as a chain of messages on one Handler: code 0 asks AppTrafficManager
 * for the app list, 1 shows it, 2 schedules icon flights for checked apps, 3 animates one icon, 4
 * waits out a minimum duration, 5 shows the nothing-to-boost state, and 6 plays the closing
 * transition. onCreate starts the scan animation and schedules code 0; results come back through
 * onResult, which posts code 1. The app list, the press time, the finished-icon count and the
 * boost percent are fields written at one step and read at later ones. Ads are picked and loaded
 * at start and revealed in the closing transition.
 */
package com.melnovio.netmaster.app.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.melnovio.netmaster.R;
import com.melnovio.netmaster.ads.WemobNativeAd;
import com.melnovio.netmaster.app.adapter.AppListAdapter;
import com.melnovio.netmaster.app.config.RemoteConfig;
import com.melnovio.netmaster.app.boost.BoostAppInfo;
import com.melnovio.netmaster.app.view.ScanningView;
import com.melnovio.netmaster.base.BaseActivity;
import com.melnovio.netmaster.utils.AnimUtils;
import com.melnovio.netmaster.utils.AppTrafficManager;
import com.melnovio.netmaster.utils.CommonHelper;
import com.melnovio.netmaster.utils.Logger;

import java.util.List;
import java.util.Random;

/**
 * 加速主界面
 */
public class BoostActivity extends BaseActivity implements AppTrafficManager.TrafficCallback {

    /**
     * Scanning circle; finishBoost moves and scales it onto the boost_base_img position.
     */
    private RelativeLayout circleLayout;
    /**
     * boostRes and boostRes2 are grown from zero scale while the scan view fades, in both
     * showPerfect and checkFinish.
     */
    private ImageView boostRes;
    private ImageView boostRes2;
    ScanningView scanView;
    private TextView boostText;
    private RelativeLayout boostListLayout;
    private TextView listTitle;
    private ListView boostList;
    private Button boostButton;

    private AppListAdapter adapter;
    /**
     * Null until code 1 arrives; the adapter and countSelected read this same list, so checked
     * flags set by item clicks are what the boost steps see.
     */
    private List<BoostAppInfo> apps;

    private ViewGroup adContainer;
    /**
     * Created only on the Wemob branch of loadAds, which is why onDestroy null-checks it.
     */
    private WemobNativeAd wemobAd;

    /**
     * Built without an explicit Looper, so it uses the looper of the thread that constructs the
     * activity, and every step below runs there, one message at a time.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            //if the activity is finished, do nothing....
            if(isFinishing()){
                Logger.log("finished! do nothing...");
                return;
            }
            switch (msg.what) {
                case 0:// load traffic current apps list
                    AppTrafficManager.computeTraffic(BoostActivity.this, BoostActivity.this);
                    break;
                case 1:
                    onAppsLoaded((List<BoostAppInfo>) msg.obj);
                    break;
                case 2:
                    boostListLayout.removeAllViews();
                    boostListLayout.setVisibility(View.GONE);
                    // Delay window grows with the selection, e.g. 7 checked apps gives (7/5+1)*10
                    // = 20, so each icon waits 0 to 1900 ms.
                    int range = (countSelected() / 5 + 1) * 10;
                    Random random = new Random();
                    // One code 3 message per checked app, so the number of flights equals
                    // countSelected(), which addFlyingIcon compares against to detect the last
                    // one.
                    for(int i = 0; i < apps.size(); i++){
                        if(apps.get(i).isChecked()){
                            handler.sendMessageDelayed(handler.obtainMessage(3, apps.get(i).getIcon()), random.nextInt(range) * 100);
                        }
                    }
                    break;
                case 3:
                    addFlyingIcon((Drawable) msg.obj);
                    break;
                case 4:
                    checkFinish();
                    break;
                case 5:
                    showPerfect();
                    break;
                case 6:
                    finishBoost();
                    break;
            }
        }
    };

    /**
     * Set when the boost button is pressed; checkFinish measures elapsed time from here.
     */
    private long startTime = 0l;
    /**
     * Incremented as each flying-icon animation ends and compared with countSelected() to trigger
     * code 4.
     */
    private int iconEndCount = 0;
    /**
     * Value from killBackgroundApps, shown in the result text; finishBoost marks a rating as
     * pending only when it is above zero, and showPerfect sets it to 0.
     */
    private int boostPercent = 0;

    /**
     * Passes the layout resource to BaseActivity instead of inflating it here.
     */
    public BoostActivity(){
        super(R.layout.activity_boost);
    }

    private void initViews(){
        circleLayout = (RelativeLayout) findViewById(R.id.circle_layout);
        boostRes = (ImageView) findViewById(R.id.boost_res);
        boostRes2 = (ImageView) findViewById(R.id.boost_res2);
        scanView = (ScanningView) findViewById(R.id.scan_view);
        boostText = (TextView) findViewById(R.id.boost_text);
        boostListLayout = (RelativeLayout) findViewById(R.id.boost_list_layout);
        listTitle = (TextView) findViewById(R.id.list_title);
        boostList = (ListView) findViewById(R.id.boost_list);
        boostButton = (Button) findViewById(R.id.boost_btn);
        // Slides the list out, switches the scan background, pulses the middle icon, then kills
        // the selected apps and records the start time.
        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide the app list
                Animation exitingAni = AnimationUtils.loadAnimation(BoostActivity.this, R.anim.wfsdk_move_bottom);
                exitingAni.setInterpolator(new DecelerateInterpolator());
                // Keeps the list at its slid-out position until code 2 removes and hides it.
                exitingAni.setFillAfter(true);
                boostListLayout.startAnimation(exitingAni);
                //change the scanning view background and animate the middle icon
                scanView.getBg().setImageResource(R.drawable.bg_signalstrength);
                AnimUtils.startPulse(scanView.getMid(), 1500);
                // Gives the exit slide 500 ms before code 2 clears the list and starts the icon
                // flights.
                handler.sendEmptyMessageDelayed(2, 500);

                //speed up background apps.
                boostPercent = AppTrafficManager.killBackgroundApps(getApplicationContext(), apps);

                // Taken after the kill so checkFinish keeps the result back until at least three
                // seconds after this point.
                startTime = System.currentTimeMillis();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logger state is reset before leaving; pending messages are then ignored by the
                // isFinishing check.
                Logger.reset();
                finish();
            }
        });

        boostText.setText(R.string.wfsdk_boost_scan);
        scanView.startScan();

        // Lets the scan animation run for two seconds before the traffic computation is requested.
        handler.sendEmptyMessageDelayed(0, 2000);

        loadAds();
    }

    /**
     * Adds one icon to app_layout and flies it from a random point to the parent's centre while it
     * fades and shrinks; the end of each flight feeds the completion count.
     */
    private void addFlyingIcon(Drawable drawable){
        ImageView imageView = new ImageView(getApplicationContext());
        imageView.setImageDrawable(drawable);
        ((RelativeLayout)findViewById(R.id.app_layout)).addView(imageView);
        // true shares one interpolator across the alpha, translate and scale parts.
        AnimationSet set = new AnimationSet(true);
        //add alpha animation
        AlphaAnimation a1 = new AlphaAnimation(0, 1);
        a1.setDuration(300);
        set.addAnimation(a1);
        // Fade in over 300 ms, then fade out over 900 ms starting at 300 ms, so the icon vanishes
        // at 1200 ms, the same moment the move and shrink end.
        a1 = new AlphaAnimation(1, 0);
        a1.setDuration(900);
        a1.setStartOffset(300);
        set.addAnimation(a1);
        //add translate animation
        Random random = new Random();
        // Start point as fractions of the parent's width and height.
        float x = random.nextFloat(), y = random.nextFloat();
        // A point inside the central band on both axes is pushed to the top or bottom edge, e.g. y
        // = 0.4 becomes 0.07 and y = 0.6 becomes 0.9, so icons start away from the centre circle.
        if(x > 0.16f && x < 0.83f
                && y > 0.16f && y <0.83f){
            if(y < 0.33f){
                y = y - 0.16f;
            }else if(y >= 0.33f && y <= 0.5f){
                y = y - 0.33f;
            }else if(y > 0.5f && y < 0.67f){
                y = 1 - (y - 0.5f);
            }else if(y >= 0.67f){
                y = 1 - (y - 0.67f);
            }
        }
        // RELATIVE_TO_PARENT fractions: from (x, y) to (0.5, 0.5) of the parent.
        TranslateAnimation t1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, x, TranslateAnimation.RELATIVE_TO_PARENT, 0.5f,
                TranslateAnimation.RELATIVE_TO_PARENT, y, TranslateAnimation.RELATIVE_TO_PARENT, 0.5f);
        t1.setDuration(1200);
        set.addAnimation(t1);
        //add scale animation
        ScaleAnimation s1 = new ScaleAnimation(1f, 0.1f, 1f, 0.1f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
        s1.setDuration(1200);
        set.addAnimation(s1);
        // Keeps the final faded state; the ImageView itself stays in the layout.
        set.setFillAfter(true);
        set.setAnimationListener(new AnimUtils.AnimationEndListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                iconEndCount++;
                // Once the number of ended flights reaches the selection count, the finish check
                // is scheduled 500 ms later.
                if(iconEndCount >= countSelected()){
                    handler.sendEmptyMessageDelayed(4, 500);
                }
            }
        });
        imageView.startAnimation(set);
    }

    /**
     * Reached only via code 5, when the loaded list is empty; shows the optimal text and the same
     * reveal as checkFinish.
     */
    private void showPerfect(){
        boostText.setText(R.string.wfsdk_boost_perfect);
        // Zeroing keeps finishBoost from marking a rating as pending when nothing was boosted.
        boostPercent = 0;

        ObjectAnimator anim = ObjectAnimator.ofFloat(scanView, "alpha", 1.f, 0.f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(boostRes, "scaleY", 0f, 1);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(boostRes, "scaleX", 0f, 1);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(boostRes2, "scaleY", 0f, 1);
        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(boostRes2, "scaleX", 0f, 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(anim).with(scaleY).with(scaleX).with(scaleY2).with(scaleX2);
        animatorSet.setDuration(500).start();

        // Closing transition starts 600 ms later, just after the 500 ms reveal ends.
        handler.sendEmptyMessageDelayed(6, 600);
    }

    @Override
    public void onResult(List<BoostAppInfo> result) {
        handler.sendMessage(handler.obtainMessage(1, result));
    }

    /**
     * Stores the list, then either schedules the optimal state or shows a selectable list with an
     * entry animation.
     */
    private void onAppsLoaded(List<BoostAppInfo> result){
        apps = result;
        // nothing to boost right now, show the perfect state
        if(apps.size() == 0){
            handler.sendEmptyMessageDelayed(5, 3000);
        }else{
            boostListLayout.setVisibility(View.VISIBLE);
            // apps loaded, show the list
            listTitle.setText(this.apps.size() + " " + listTitle.getText());
            adapter = new AppListAdapter(this, this.apps);
            boostList.setAdapter(adapter);
            boostList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RelativeLayout v = (RelativeLayout) view;
                    // The checkbox inside each row is found by a tag equal to a string resource,
                    // so the row layout must set that tag.
                    View checkBox = v.findViewWithTag(v.getResources().getString(R.string.wfsdk_net_speed_checkbox));
                    checkBox.setSelected(!checkBox.isSelected());
                    // Mirrors the toggled state into the model so countSelected and the boost
                    // steps use it.
                    apps.get(position).setChecked(checkBox.isSelected());
                    Logger.log(" i: " + position);
                    // Boost stays enabled only while at least one app is checked.
                    if(countSelected() == 0) boostButton.setEnabled(false);
                    else boostButton.setEnabled(true);
                }
            });
            //show the app list with animation;
            Animation enteringAni = AnimationUtils.loadAnimation(this, R.anim.wfsdk_move_top);
            enteringAni.setInterpolator(new DecelerateInterpolator());
            enteringAni.setAnimationListener(new AnimUtils.AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the list has finished entering, the scan stops and the middle icon
                    // switches to the boosting image.
                    scanView.stopScan();
                    scanView.getMid().setImageResource(R.drawable.wfsdk_boosting);
                    scanView.getFg().setVisibility(View.GONE);
                    boostText.setText(R.string.boosting);
                }
            });
            boostListLayout.setAnimation(enteringAni);
        }
    }

    /**
     * Waits until at least three seconds have passed since the boost press, then shows the boosted
     * percent with the reveal animation and schedules code 6.
     */
    private void checkFinish(){
        long time = System.currentTimeMillis() - startTime;
        if(time < 3000){
            // Retries after the elapsed time so far, e.g. 1200 ms elapsed retries at about 2400,
            // then about 4800, where the reveal runs.
            handler.sendEmptyMessageDelayed(4, time);
        }else{
            boostText.setText(R.string.wfsdk_boost_res_text_boosted);
            // Final text is the boosted string, a space and the percent, e.g. 35 gives "... 35%".
            boostText.setText(getString(R.string.wfsdk_boost_res_text_boosted) + " " + boostPercent + "%");
            ObjectAnimator anim = ObjectAnimator.ofFloat(scanView, "alpha", 1.f, 0.f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(boostRes, "scaleY", 0f, 1);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(boostRes, "scaleX", 0f, 1);
            ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(boostRes2, "scaleY", 0f, 1);
            ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(boostRes2, "scaleX", 0f, 1);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(anim).with(scaleY).with(scaleX).with(scaleY2).with(scaleX2);
            animatorSet.setDuration(500).start();
            handler.sendEmptyMessageDelayed(6, 600);
        }
    }

    /**
     * Flags the boost as done, then moves the circle and result text onto the base image and base
     * text views and fades in the ads.
     */
    private void finishBoost(){
        // scan view and text animate over time.
        scanView.stopScan();

        // circle layout move onto the boost base image
        CommonHelper.setBoostDone(true);
        // Rating is marked pending only after a boost that reported a gain.
        if(boostPercent > 0)
             CommonHelper.markRatingPending();
        ImageView imageView = (ImageView) findViewById(R.id.boost_base_img);
        imageView.setPivotX(0.5f);
        imageView.setPivotY(0.5f);
        int[] basePos = new int[2];
        imageView.getLocationInWindow(basePos);
        circleLayout.setPivotX(0.5f);
        circleLayout.setPivotY(0.5f);
        int[] circlePos = new int[2];
        circleLayout.getLocationInWindow(circlePos);
        // Window offsets between base image and circle, so translating by them lands the circle on
        // the image's top-left.
        float translationY = basePos[1] - circlePos[1];
        float translationX = basePos[0] - circlePos[0];

        this.boostText.setPivotX(0.f);
        this.boostText.setPivotY(0.5f);
        // circlePos is reused here to hold the result text's window position.
        this.boostText.getLocationInWindow(circlePos);

        TextView boostBaseText = (TextView) findViewById(R.id.boost_base_text);
        boostBaseText.setPivotX(0.f);
        boostBaseText.setPivotY(0.5f);
        boostBaseText.getLocationInWindow(basePos);
        // Offset from the result text to the base text; also used to slide the ad container with
        // the text.
        float textX = basePos[0] - circlePos[0];
        float textY = basePos[1] - circlePos[1];

        // Size ratio of base image to circle, e.g. a 120 px image and a 240 px circle gives 0.5.
        float scaleX = imageView.getWidth() * 1.f / circleLayout.getWidth();
        float scaleY = imageView.getHeight() * 1.f / circleLayout.getHeight();

        AnimatorSet animatorSet;
        // text animator
        ObjectAnimator tyAnimator = ObjectAnimator.ofFloat(this.boostText, "translationY", 0f, textY);
        ObjectAnimator txAnimator = ObjectAnimator.ofFloat(this.boostText, "translationX", 0f, textX);

        // scale animator
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(circleLayout, "translationY", 0f, translationY);
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(circleLayout, "translationX", 0f, translationX);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(circleLayout, "scaleY", 1f, scaleY);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(circleLayout, "scaleX", 1f, scaleX);

        // ads layout animator
        ObjectAnimator aAnimator = ObjectAnimator.ofFloat(adContainer, "alpha", 0.1f, 0.2f, 0.3f, 0.4f, 1f);

        // make aniamtions
        animatorSet = new AnimatorSet();
        // Circle move and scale run for 500 ms, alongside the 600 ms text and ad set started
        // below.
        animatorSet.play(yAnimator).with(xAnimator)
                .with(scaleYAnimator).with(scaleXAnimator);
        animatorSet.setDuration(500).start();

        // make aniamtions
        animatorSet = new AnimatorSet();
        animatorSet.play(tyAnimator).with(txAnimator)
               .with(aAnimator);
        animatorSet.setDuration(600).start();

        // move the ads layout along with the text.
        AnimUtils.slideAdContainer(adContainer, textY);
        adContainer.setVisibility(View.VISIBLE);
        // Blocks focus from entering the ad views.
        adContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Counts checked apps by scanning the whole list; apps must already be loaded, as it is read
     * without a null check.
     */
    private int countSelected(){
        int count = 0;
        for(int i = 0; i<apps.size(); i++){
            if(apps.get(i).isChecked()) count++;
        }
        return count;
    }


    /**
     * Picks one ad source from remote config, places it in its container, and shows an animated
     * loading image until the ad loads or fails.
     */
    private void loadAds(){

        adContainer = (ViewGroup) findViewById(R.id.ad_container);

        // Wemob is used unless the remote config sets "wemob-boost" to false; it defaults to true.
        if(RemoteConfig.getInstance().getBoolean("wemob-boost", true)){
            wemobAd = new WemobNativeAd(this, "native_boost_success");
            wemobAd.setAdListener(new WemobNativeAd.WemobAdListener() {
                @Override
                public void onAdLoaded() {
                    findViewById(R.id.ad_loading).setVisibility(View.GONE);
                    findViewById(R.id.ad_container_wemob).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailed() {
                    findViewById(R.id.ad_loading).setVisibility(View.GONE);
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdClosed() {

                }

            });
            ((ViewGroup) findViewById(R.id.ad_container_wemob)).addView(wemobAd);
            // Only the Wemob container is used on this branch.
            findViewById(R.id.ad_container_admob).setVisibility(View.GONE);
        }else{
            // admob ads
            NativeExpressAdView adView = new NativeExpressAdView(this);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            // AdSize takes dp values; the container below is given the matching 350 dp height in
            // pixels.
            adView.setAdSize(new AdSize(340, 350));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    findViewById(R.id.ad_loading).setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    findViewById(R.id.ad_loading).setVisibility(View.GONE);
                    findViewById(R.id.ad_container_admob).setVisibility(View.VISIBLE);
                }
            });
            ((ViewGroup) findViewById(R.id.ad_container_admob)).addView(adView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonHelper.dpToPx(this, 350f)));
        }
        // Loading GIF without disk caching; each listener hides it on load or failure.
        Glide.with(this).load(CommonHelper.getResourceUri(this, R.drawable.load)).asGif()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into((ImageView) findViewById(R.id.ad_loading));

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onDestroy() {
        // Only the Wemob ad is released here, as the AdMob view is not kept in a field.
        if(wemobAd != null)
            wemobAd.destroy();
        super.onDestroy();
    }
}
