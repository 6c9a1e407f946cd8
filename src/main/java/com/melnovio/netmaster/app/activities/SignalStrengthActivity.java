/*
 * Runs a timed signal-optimization screen in Wi-Fi or mobile mode, chosen by the "networkmode"
 * intent extra. When the score from CommonHelper.getSignalStrength is above 95, it shows the
 * finished state at once and lets the ad load result start the closing animation. Otherwise it
 * runs a 10-second sequence: an expandable step list, a sweeping circle, a flipping icon and a
 * counting score. One Handler created on the main thread drives the sequence by message codes: the
 * fourth step leads to the circle fade, and the fade leads to moving the icon and text into place
 * and revealing the ad. Three wave images pulse in staggered 5-second cycles from onCreate until
 * the fade or onDestroy stops them.
 */
package com.melnovio.netmaster.app.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.melnovio.netmaster.R;
import com.melnovio.netmaster.ads.WemobNativeAd;
import com.melnovio.netmaster.app.config.RemoteConfig;
import com.melnovio.netmaster.app.traffic.AppTrafficInfo;
import com.melnovio.netmaster.app.traffic.TrafficManager;
import com.melnovio.netmaster.app.view.AnimatedExpandableListView;
import com.melnovio.netmaster.app.widget.CircleView;
import com.melnovio.netmaster.utils.CommonHelper;

import java.util.ArrayList;
import java.util.List;

public class SignalStrengthActivity extends Activity {
    private RelativeLayout circleLayout;
    private ImageView signalImage;
    private TextView scoreText;
    private TextView optimizingText;
    private AnimatedExpandableListView listView;
    private SignalListAdapter adapter;
    private ViewFlipper flipper;
    private Context activityContext;
    /**
     * Score read in onCreate. scoreRunnable increments it on every tick, so after counting ends it
     * holds targetScore + 1 rather than the value first read.
     */
    private int startScore;
    /**
     * Score the counter stops at. It is set only on the 95-or-below path, then shown in the
     * success text and passed to CommonHelper.saveSignalLevel.
     */
    private int targetScore;
    /**
     * Milliseconds between score ticks, chosen so the count spans about the same 10 seconds as the
     * step timeline.
     */
    private int scoreStepDelay;
    private String networkMode;
    private View adContainer;
    private final int shortDelay = 1000;
    private final int longDelay = 5000;
    /**
     * Set by either ad listener when the ad loads. updateAdVisibility reads it when the ending
     * animation runs; an ad that loads after that point leaves the outer container as it was set
     * then.
     */
    private boolean adLoaded = false;

    /**
     * Lets startWaves(false) skip restarting a cycle that is already in progress; startWaves sets
     * it and stopWaves clears it.
     */
    private boolean wavesRunning = false;

    private ImageView wave1;
    private ImageView wave2;
    private ImageView wave3;

    private AnimationSet wave1Animation;
    private AnimationSet wave2Animation;
    private AnimationSet wave3Animation;

    /**
     * Five frames fed to the flipper in Wi-Fi mode; signalIcons plays the same role in mobile
     * mode.
     */
    private int[] wifiIcons = {
            R.drawable.wifi_0,
            R.drawable.wifi_1,
            R.drawable.wifi_2,
            R.drawable.wifi_3,
            R.drawable.wifi_4
    };

    private int[] signalIcons = {
            R.drawable.signal_1,
            R.drawable.signal_2,
            R.drawable.signal_3,
            R.drawable.signal_4,
            R.drawable.signal_5
    };

    /**
     * One list section: an icon, a title and a count string shown in the group row, plus its child
     * rows.
     */
    private static class GroupItem {
        int iconRes;
        String title;
        String count;
        List<ChildItem> children = new ArrayList<>();
    }

    /**
     * One list row. Once checked is true, later binds of the row hide its status view.
     */
    private static class ChildItem {
        String text;
        boolean checked = false;

    }

    private static class ChildViewHolder {
        TextView titleView;
    }

    private static class GroupViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView countView;
    }

    /**
     * Adapter for the three fixed sections built by setupList. Group 0 shows app icons, the other
     * groups show one text row per child, and each row's status view is shown or hidden by group
     * and checked state.
     */
    private class SignalListAdapter extends AnimatedExpandableListView.ExpandableBaseAdapter {
        private List<GroupItem> groups;
        private LayoutInflater inflater;
        /**
         * Refilled from TrafficManager each time a group-0 row is bound.
         */
        private List<AppTrafficInfo> appInfos;

        private SignalListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        private void setGroups(List<GroupItem> groups) {
            this.groups = groups;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        /**
         * Positions double as ids, which hasStableIds declares stable; that holds because
         * setGroups is called once and the lists are never reordered afterwards.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getGroupChildCount(int groupPosition) {
            return groups.get(groupPosition).children.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItem(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * A new ChildViewHolder is made and tagged on every call, so nothing here reads a cached
         * holder back. Group 0 gets a fresh app-icon layout each time, while other groups reuse
         * convertView when one is given.
         */
        @Override
        public View createChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ChildViewHolder holder;
            if (convertView == null && groupPosition != 0) {
                convertView = inflater.inflate(R.layout.wfsdk_signal_strength_list_item, parent, false);
            }
            // Group 0 always inflates its own layout, discarding any convertView, so it never
            // binds into a text-row view.
            if (groupPosition == 0) {
                convertView = inflater.inflate(R.layout.wfsdk_signal_strength_app_list_item, parent, false);
                appInfos = TrafficManager.getInstance(activityContext).getAppTrafficInfos();
                // The five icons are filled only when more than four app entries exist. With null
                // or four or fewer entries, the layout's own images stay.
                if (appInfos != null && appInfos.size() > 4) {
                    ((ImageView) convertView.findViewById(R.id.icon1)).setImageDrawable(appInfos.get(0).getIcon());
                    ((ImageView) convertView.findViewById(R.id.icon2)).setImageDrawable(appInfos.get(1).getIcon());
                    ((ImageView) convertView.findViewById(R.id.icon3)).setImageDrawable(appInfos.get(2).getIcon());
                    ((ImageView) convertView.findViewById(R.id.icon4)).setImageDrawable(appInfos.get(3).getIcon());
                    ((ImageView) convertView.findViewById(R.id.icon5)).setImageDrawable(appInfos.get(4).getIcon());
                }
            }
            ChildItem item = getChildItem(groupPosition, childPosition);

            final View statusView = convertView.findViewById(R.id.status);
            // Groups 0 and 1 make the status view visible here, and the checked branch below can
            // hide it again. Group 2 leaves its initial visibility to the layout and the timer
            // below.
            if (groupPosition != 2) {
                statusView.setVisibility(View.VISIBLE);
            }
            if (!item.checked) {
                // A row is marked checked only when bound into a view that already has height, and
                // the status view stays visible for that bind; a later bind hides it. Group 0
                // always binds a freshly inflated view with height 0, so its row is checked only
                // by the fourth-step message.
                if (convertView.getHeight() > 0) {
                    item.checked = true;
                }
                // Group 2 rows hide their status view 3.5 seconds after each unchecked bind. The
                // posted runnable holds this statusView, so it hides whatever row that view shows
                // by then.
                if (groupPosition == 2) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            statusView.setVisibility(View.GONE);
                        }
                    }, 3500);
                }
            } else {
                statusView.setVisibility(View.GONE);
            }

            holder = new ChildViewHolder();
            // Group 0's layout is not given a title, and setupList leaves its child's text null.
            if (groupPosition != 0) {
                holder.titleView = (TextView) convertView.findViewById(R.id.textTitle);
                if (holder.titleView != null) {
                    holder.titleView.setText(item.text);
                }
            }
            convertView.setTag(holder);
            return convertView;
        }

        public ChildItem getChildItem(int groupPosition, int childPosition) {
            return groups.get(groupPosition).children.get(childPosition);
        }

        public GroupItem getGroupItem(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Standard holder reuse: a new group view caches its three child views in its tag. A
         * recycled view reads them back before the icon, title and count are rebound.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            GroupItem item = getGroupItem(groupPosition);
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = inflater.inflate(R.layout.wfsdk_signal_strength_group_item, parent, false);

                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.textTitle);
                holder.countView = (TextView) convertView.findViewById(R.id.textCount);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            holder.iconView.setImageResource(item.iconRes);
            holder.titleView.setText(item.title);
            holder.countView.setText(item.count);

            return convertView;
        }
    }

    /**
     * Skips null views, matching the null checks used throughout the wave code.
     */
    private void setViewVisibility(View view,int visibility){
        if(view != null){
            view.setVisibility(visibility);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wfsdk_activity_signal_strength);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Null falls back to "wifi". The >95 path tests for "mobile" while the other paths test
        // for "wifi", so any other value takes the non-mobile branch in the first and the cellular
        // branch in the others.
        networkMode = getIntent().getStringExtra("networkmode");
        if (networkMode == null) {
            networkMode = "wifi";
        }
        activityContext = SignalStrengthActivity.this;
        circleLayout = (RelativeLayout) findViewById(R.id.circle);
        signalImage = (ImageView) findViewById(R.id.signal_res);
        scoreText = (TextView) findViewById(R.id.score_text);
        optimizingText = (TextView) findViewById(R.id.optimizing);
        listView = (AnimatedExpandableListView) findViewById(R.id.listView);
        // Everything below splits on this value: above 95 no step timeline, counter or flipper is
        // started.
        startScore = CommonHelper.getSignalStrength();
        adContainer = findViewById(R.id.ad_container);
        adLoaded = false;
        // Remote flag "wemob-signal", defaulting to true, picks the Wemob native ad, which is
        // added into its own container with the AdMob container hidden. Otherwise the
        // NativeExpressAdView from the layout is loaded.
        if(RemoteConfig.getInstance().getBoolean("wemob-signal",true)){
            WemobNativeAd wemobNativeAd = new WemobNativeAd(this,"native_signal");
            wemobNativeAd.setAdListener(new WemobNativeAd.WemobAdListener() {
                @Override
                public void onAdLoaded() {
                    adLoaded = true;
                    findViewById(R.id.ad_container_wemob).setVisibility(View.VISIBLE);
                    // When the start score is above 95 no step messages are scheduled, so the ad's
                    // result, loaded or failed, is what triggers the ending animation.
                    if(startScore > 95) {
                        handler.sendEmptyMessage(WHAT_SHOW_CIRCLE_ANIMATION);
                    }
                }

                @Override
                public void onAdFailed() {
                    if(startScore > 95) {
                        handler.sendEmptyMessage(WHAT_SHOW_CIRCLE_ANIMATION);
                    }
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdClosed() {

                }
            });
            ViewGroup contentContainer = (ViewGroup) findViewById(R.id.ad_container_wemob);
            contentContainer.addView(wemobNativeAd);
            findViewById(R.id.ad_container_admob).setVisibility(View.GONE);
        }else {
            NativeExpressAdView bannerAd = (NativeExpressAdView) findViewById(R.id.adView);
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoaded = true;
                    findViewById(R.id.ad_container_admob).setVisibility(View.VISIBLE);
                    // Same trigger as the Wemob listener.
                    if(startScore > 95) {
                        handler.sendEmptyMessage(WHAT_SHOW_CIRCLE_ANIMATION);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if(startScore > 95) {
                        handler.sendEmptyMessage(WHAT_SHOW_CIRCLE_ANIMATION);
                    }
                }
            });
            AdRequest request = new AdRequest.Builder().build();
            bannerAd.loadAd(request);
        }
        // Above 95 the finished state is shown directly: score text, done message, a full
        // 360-degree circle and the Wi-Fi or mobile icon. The ad callbacks then start the closing
        // animation.
        if (startScore > 95) {
            scoreText.setText(String.valueOf(startScore));
            optimizingText.setText(R.string.wfsdk_signal_toast_2);
            ImageView wifi = (ImageView) findViewById(R.id.wifi);
            if (networkMode.equals("mobile")) {
                wifi.setImageResource(R.drawable.signal_5);
            }
            wifi.setVisibility(View.VISIBLE);
            CircleView circleView = (CircleView) findViewById(R.id.circle_out);
            circleView.setup(getResources().getColor(R.color.wfsdk_circle_out), 6, false, false);
            circleView.setAngle(360);
        } else {
            if (networkMode.equals("wifi")) {
                optimizingText.setText(R.string.wfsdk_signal_optimizing_2);
            } else {
                optimizingText.setText(R.string.wfsdk_signal_optimizing_2_cellular);
            }
            ((ScrollView) findViewById(R.id.scrollView)).smoothScrollTo(0, 20);
            // setupList must run before setAdapter, since it is what creates the adapter.
            setupList();
            listView.setFocusable(false);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);
            listView.setDivider(null);
            listView.setGroupIndicator(null);
            // Returning true consumes every touch event, so the user cannot scroll, expand or tap
            // the list.
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // Steps are queued just before the 10-second animators start, so both timelines begin
            // together.
            scheduleProgressMessages();
            final CircleView circleView = (CircleView) findViewById(R.id.circle_out);
            circleView.setup(getResources().getColor(R.color.wfsdk_circle_out), 6, false, true);
            // Sweeps 0 to 360 degrees over 10 seconds with a linear interpolator, ending about
            // when the fourth step fires at 10000 ms. Each update passes the angle to the
            // CircleView.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 360);
            valueAnimator.setDuration(10000);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int value = (Integer) animator.getAnimatedValue();
                    circleView.setAngle(value);
                }
            });
            valueAnimator.start();
            flipper = (ViewFlipper) findViewById(R.id.flipper);
            if (networkMode.equals("wifi")) {
                for (int iconRes : wifiIcons) {
                    flipper.addView(createFlipperIcon(iconRes));
                }
            } else {
                for (int iconRes : signalIcons) {
                    flipper.addView(createFlipperIcon(iconRes));
                }
            }
            // At 666 ms per flip, the five icons cycle about three times (15 flips) before the
            // runnable below stops flipping at 10 seconds.
            flipper.setFlipInterval(666);
            flipper.startFlipping();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flipper.stopFlipping();
                }
            }, 10000);
            // The target adds a third of the remaining distance plus 2. From 40: (100 - 40) / 3 =
            // 20, giving 62. From 95: 5 / 3 = 1, plus 2, giving 98.
            targetScore = startScore + (100 - startScore) / 3 + 2;
            if(targetScore > 99){
                targetScore = 99;
            }
            // For any start of 95 or below the gap is at least 3, so this never divides by zero.
            // From 40 to 62: 10000 / 22 = 454 ms per tick.
            scoreStepDelay = 10000 / (targetScore - startScore);
            // The first tick runs without delay and shows the start score.
            handler.post(scoreRunnable);
        }
        wave1 = (ImageView) findViewById(R.id.wave1);
        wave2 = (ImageView) findViewById(R.id.wave2);
        wave3 = (ImageView) findViewById(R.id.wave3);

        // Each wave becomes visible when its animation starts and GONE when it ends, so it stays
        // hidden between its 3-second pass and its next cycle.
        wave1Animation = createWaveAnimation();
        wave1Animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if(wave1 != null){
                    wave1.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if(wave1 != null) {
                    wave1.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(wave1 != null) {
                    wave1.setVisibility(View.GONE);
                }
            }
        });

        wave2Animation = createWaveAnimation();
        wave2Animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if(wave2 != null){
                    wave2.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if(wave2 != null){
                    wave2.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(wave2 != null) {
                    wave2.setVisibility(View.GONE);
                }
            }
        });

        wave3Animation = createWaveAnimation();
        wave3Animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if(wave3 != null) {
                    wave3.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if(wave3 != null) {
                    wave3.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(wave3 != null) {
                    wave3.setVisibility(View.GONE);
                }
            }
        });
        // Starts the first cycle; wavesRunning is still false here, so force is not needed.
        startWaves(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the wave animations and the pending wave messages so the five-second loop does
        // not restart.
        stopWaves();
    }

    private ImageView createFlipperIcon(int iconRes) {
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(iconRes);
        return imageView;
    }

    /**
     * If an ad loaded, the container is shown and slides up from 300 px below its place over 600
     * ms. Otherwise it is made INVISIBLE, which keeps its space in the layout.
     */
    private void updateAdVisibility() {
        if (adLoaded) {
            adContainer.setVisibility(View.VISIBLE);
            ObjectAnimator adAlpha = ObjectAnimator.ofFloat(adContainer, "alpha", 0, 1);
            ObjectAnimator adBottom = ObjectAnimator.ofFloat(adContainer, "translationY", 300, 0);
            adBottom.setDuration(600).start();
        } else {
            adContainer.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Builds three fixed sections. Group 0 has a single app-icon row. Group 1 has three rows whose
     * first text depends on mode. Group 2's icon, title and two of its rows depend on mode.
     */
    private void setupList() {
        List<GroupItem> items = new ArrayList<>();

        GroupItem item = new GroupItem();
        ChildItem child = new ChildItem();

        item.iconRes = R.drawable.ic_networkingapp;
        item.title = getString(R.string.wfsdk_signal_group_1);
        item.count = getString(R.string.wfsdk_signal_group_1_item_count);
        item.children.add(child);

        items.add(item);

        item = new GroupItem();
        child = new ChildItem();
        ChildItem child1 = new ChildItem();
        ChildItem child2 = new ChildItem();
        item.iconRes = R.drawable.ic_network;
        item.title = getString(R.string.wfsdk_signal_group_2);
        item.count = getString(R.string.wfsdk_signal_group_2_item_count);
        if (networkMode.equals("wifi")) {
            child.text = getString(R.string.wfsdk_signal_child_21);
        } else {
            child.text = getString(R.string.wfsdk_signal_child_21_cellular);
        }
        item.children.add(child);

        child1.text = getString(R.string.wfsdk_signal_child_22);
        item.children.add(child1);

        child2.text = getString(R.string.wfsdk_signal_child_23);
        item.children.add(child2);

        items.add(item);

        item = new GroupItem();
        child = new ChildItem();
        child1 = new ChildItem();
        child2 = new ChildItem();
        ChildItem child3 = new ChildItem();

        item.count = getString(R.string.wfsdk_signal_group_3_item_count);
        if (networkMode.equals("wifi")) {
            item.iconRes = R.drawable.ic_wifi;
            item.title = getString(R.string.wfsdk_signal_group_3);
            child1.text = getString(R.string.wfsdk_signal_child_32);
            item.children.add(child1);
            child2.text = getString(R.string.wfsdk_signal_child_33);
            item.children.add(child2);
        } else {
            item.iconRes = R.drawable.ic_cellular;
            item.title = getString(R.string.wfsdk_signal_group_3_cellular);
            child1.text = getString(R.string.wfsdk_signal_child_32_cellular);
            item.children.add(child1);
            child2.text = getString(R.string.wfsdk_signal_child_33_cellular);
            item.children.add(child2);
        }
        // Rows are added in the order child1, child2, child, child3, so the _31 string shows third
        // in this section.
        child.text = getString(R.string.wfsdk_signal_child_31);
        item.children.add(child);
        child3.text = getString(R.string.wfsdk_signal_child_34);
        item.children.add(child3);
        items.add(item);
        // The adapter is created here rather than in onCreate, so it exists only on the
        // 95-or-below path.
        adapter = new SignalListAdapter(this);
        adapter.setGroups(items);
    }

    /**
     * The step codes 0 to 2 are passed as-is to setOptimizingState, so renumbering them changes
     * the state the list receives.
     */
    public static final int WHAT_FIRST_STEP = 0;
    public static final int WHAT_SECOND_STEP = 1;
    public static final int WHAT_THIRD_STEP = 2;
    public static final int WHAT_FOURTH_STEP = 3;
    public static final int WHAT_SHOW_CIRCLE_ANIMATION = 4;
    public static final int WHAT_CIRCLE_ANIMATION_FINISHED = 5;
    public static final int WHAT_WAVES_1 = 6;
    public static final int WHAT_WAVES_2 = 7;
    public static final int WHAT_WAVES_3 = 8;
    public static final int WHAT_WAVES = 9;
    public static final int WHAT_STOP_WAVES = 10;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Steps arrive in reverse code order: third at 500 ms, second at 4000, first at
                // 7000 and fourth at 10000.
                case WHAT_FIRST_STEP:
                    listView.setOptimizingState(WHAT_FIRST_STEP);
                    optimizingText.setText(R.string.wfsdk_signal_optimizing_0);
                    break;
                case WHAT_SECOND_STEP:
                    listView.setOptimizingState(WHAT_SECOND_STEP);
                    optimizingText.setText(R.string.wfsdk_signal_optimizing_1);
                    break;
                case WHAT_THIRD_STEP:
                    listView.setOptimizingState(WHAT_THIRD_STEP);
                    break;
                // The fourth step ends the timeline. It queues the circle fade 500 ms later, shows
                // the success text with targetScore, and marks the group-0 row checked, refreshing
                // so its status view is hidden.
                case WHAT_FOURTH_STEP:
                    handler.sendEmptyMessageDelayed(WHAT_SHOW_CIRCLE_ANIMATION, 500);
                    optimizingText.setText(getString(R.string.wfsdk_signal_optimizing_success) + " " + targetScore + "%");
                    ChildItem item = adapter.getChildItem(0, 0);
                    item.checked = true;
                    adapter.notifyDataSetChanged();
                    CommonHelper.saveSignalLevel(targetScore);
                    break;
                // Reached from the fourth step or, above 95, from the ad callbacks. Starting the
                // fade also ends the wave loop.
                case WHAT_SHOW_CIRCLE_ANIMATION:
                    startCircleAnimation();
                    handler.sendEmptyMessage(WHAT_STOP_WAVES);
                    break;
                // Arrives 600 ms after the fade starts, once its 500 ms set has finished, so the
                // icon moves from its full size.
                case WHAT_CIRCLE_ANIMATION_FINISHED:
                    animateIconsToScore();
                    listView.setVisibility(View.GONE);
                    updateAdVisibility();
                    break;
                case WHAT_WAVES_1:
                    startWave(WHAT_WAVES_1);
                    break;
                case WHAT_WAVES_2:
                    startWave(WHAT_WAVES_2);
                    break;
                case WHAT_WAVES_3:
                    startWave(WHAT_WAVES_3);
                    break;
                // Re-entry point of the wave loop: force restarts the cycle even though
                // wavesRunning is still true.
                case WHAT_WAVES:
                    startWaves(true);
                    break;
                case WHAT_STOP_WAVES:
                    stopWaves();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Each delay is measured from this call, not chained, so every step fires at a fixed offset.
     */
    private void scheduleProgressMessages() {
        handler.sendEmptyMessageDelayed(WHAT_THIRD_STEP, 500);
        handler.sendEmptyMessageDelayed(WHAT_SECOND_STEP, 4000);
        handler.sendEmptyMessageDelayed(WHAT_FIRST_STEP, 7000);
        handler.sendEmptyMessageDelayed(WHAT_FOURTH_STEP, 10000);
    }

    /**
     * One 3-second pass: the view scales from 1 to 1.5 around its centre while alpha goes from 1
     * to 0, with both run together in a set that shares one interpolator.
     */
    private AnimationSet createWaveAnimation() {
        AnimationSet as = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(3000);
        sa.setRepeatCount(0);

        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        aa.setFillAfter(true);
        aa.setDuration(3000);
        aa.setRepeatCount(0);

        as.addAnimation(sa);
        as.addAnimation(aa);

        return as;
    }

    /**
     * Fades the circle group out while scaling the signal image up from 0 to full size, all in 500
     * ms. The finished message is sent 600 ms later, so the next step starts after the set ends.
     */
    private void startCircleAnimation() {
        ObjectAnimator circleOut = ObjectAnimator.ofFloat(circleLayout, "alpha", 1, 0);
        ObjectAnimator imageAnimY = ObjectAnimator.ofFloat(signalImage, "scaleY", 0, 1);
        ObjectAnimator imageAnimX = ObjectAnimator.ofFloat(signalImage, "scaleX", 0, 1);
        AnimatorSet set = new AnimatorSet();
        set.play(circleOut).with(imageAnimY).with(imageAnimX);
        set.setDuration(500);
        set.start();
        handler.sendEmptyMessageDelayed(WHAT_CIRCLE_ANIMATION_FINISHED, 600);
    }

    /**
     * Reads the window positions of the shown views and their base views after layout, then
     * animates the signal image and the optimizing text by the difference so each lands on its
     * base view. The image is also scaled to the base image's size, for example a 96 px image over
     * a 48 px base gives 0.5.
     */
    private void animateIconsToScore() {
        ImageView base = (ImageView) findViewById(R.id.signal_base_img);
        base.setPivotX(0.5f);
        base.setPivotY(0.5f);
        int[] baseLocationFinal = new int[2];
        base.getLocationInWindow(baseLocationFinal);
        signalImage.setPivotX(0.5f);
        signalImage.setPivotY(0.5f);
        int[] startLocation = new int[2];
        signalImage.getLocationInWindow(startLocation);
        // Offset from the animated signal icon to the base icon
        float imageY = baseLocationFinal[1] - startLocation[1];
        float imageX = baseLocationFinal[0] - startLocation[0];

        optimizingText.setPivotX(0f);
        optimizingText.setPivotY(0.5f);
        // Reuses startLocation, so the image offsets above must be computed before this call.
        optimizingText.getLocationInWindow(startLocation);

        TextView baseText = (TextView) findViewById(R.id.signal_base_text);
        baseText.setPivotX(0f);
        baseText.setPivotY(0.5f);
        baseText.getLocationInWindow(baseLocationFinal);

        // Offset from the optimizing text to the base text
        float textX = (baseLocationFinal[0] - startLocation[0]);
        float textY = baseLocationFinal[1] - startLocation[1];
        // Scale the signal icon to the size of the base icon
        float widthScaleFactor = base.getWidth() * 1.0f / signalImage.getWidth();
        float heightScaleFactor = base.getHeight() * 1.0f / signalImage.getHeight();
        ObjectAnimator textMoveY = ObjectAnimator.ofFloat(optimizingText, "translationY", 0, textY);
        ObjectAnimator textMoveX = ObjectAnimator.ofFloat(optimizingText, "translationX", 0, textX);
        ObjectAnimator imageMoveY = ObjectAnimator.ofFloat(signalImage, "translationY", 0, imageY);
        ObjectAnimator imageMoveX = ObjectAnimator.ofFloat(signalImage, "translationX", 0, imageX);

        ObjectAnimator imageScaleY = ObjectAnimator.ofFloat(signalImage, "scaleY", 1, heightScaleFactor);
        ObjectAnimator imageScaleX = ObjectAnimator.ofFloat(signalImage, "scaleX", 1, widthScaleFactor);

        AnimatorSet set = new AnimatorSet();
        set.play(textMoveY).with(textMoveX)
                .with(imageMoveY).with(imageMoveX)
                .with(imageScaleY).with(imageScaleX);
        // All six animators run together over 500 ms.
        set.setDuration(500);
        set.start();
    }

    /**
     * Each run reschedules itself before showing the score, then increments it, so it shows every
     * value from the start through targetScore. From 95 to 98 it shows 95, 96, 97 and 98, then
     * stops because the check sees 98 equal to the target, leaving startScore at 99.
     */
    Runnable scoreRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (startScore < targetScore) {
                    handler.postDelayed(this, scoreStepDelay);
                }
                scoreText.setText(startScore++ + "");
            } catch (Exception e) {
            }
        }
    };

    /**
     * Ends the loop: wavesRunning is cleared, each wave's animation is cleared and its view
     * hidden, and pending wave messages are removed so WHAT_WAVES cannot start another cycle.
     */
    public void stopWaves() {
        wavesRunning = false;
        if(wave1 != null) {
            wave1.clearAnimation();
        }
        setViewVisibility(wave1,View.GONE);
        if(wave2 != null) {
            wave2.clearAnimation();
        }
        setViewVisibility(wave2,View.GONE);
        if(wave3 != null) {
            wave3.clearAnimation();
        }
        setViewVisibility(wave3,View.GONE);
        handler.removeMessages(WHAT_WAVES_1);
        handler.removeMessages(WHAT_WAVES_2);
        handler.removeMessages(WHAT_WAVES_3);
        handler.removeMessages(WHAT_WAVES);
    }

    /**
     * Recreates a wave's animation if it is null, then starts it on the view, which plays the pass
     * from its beginning.
     */
    public void startWave(int waveNumber) {
        switch (waveNumber) {
            case WHAT_WAVES_1:
                if (null == wave1Animation) {
                    wave1Animation = createWaveAnimation();
                }
                if(wave1 != null) {
                    wave1.startAnimation(wave1Animation);
                }
                break;

            case WHAT_WAVES_2:
                if (null == wave2Animation) {
                    wave2Animation = createWaveAnimation();
                }
                if(wave2 != null) {
                    wave2.startAnimation(wave2Animation);
                }
                break;

            case WHAT_WAVES_3:
                if (null == wave3Animation) {
                    wave3Animation = createWaveAnimation();
                }
                if(wave3 != null) {
                    wave3.startAnimation(wave3Animation);
                }
                break;
        }
    }

    /**
     * Shows all three waves and schedules them at 0, 1000 and 2000 ms, then WHAT_WAVES at 5000 ms
     * to start the next cycle. Wave 3 runs from 2000 to 5000 ms, so no pass overlaps the next
     * cycle.
     */
    public void startWaves(boolean force) {
        if (force || !wavesRunning) {
            wavesRunning = true;
            setViewVisibility(wave1,View.VISIBLE);
            setViewVisibility(wave2,View.VISIBLE);
            setViewVisibility(wave3,View.VISIBLE);
            // Pending wave messages are removed first so a forced restart never leaves two cycles
            // queued.
            handler.removeMessages(WHAT_WAVES_1);
            handler.removeMessages(WHAT_WAVES_2);
            handler.removeMessages(WHAT_WAVES_3);
            handler.removeMessages(WHAT_WAVES);

            int initialDelay = 0;
            int lagBetweenWaves = 1000;
            // Stagger the 3 waves so that they don't all appear at the same time
            handler.sendEmptyMessageDelayed(WHAT_WAVES_1, initialDelay);
            handler.sendEmptyMessageDelayed(WHAT_WAVES_2, initialDelay + lagBetweenWaves);
            handler.sendEmptyMessageDelayed(WHAT_WAVES_3, initialDelay + lagBetweenWaves * 2);
            handler.sendEmptyMessageDelayed(WHAT_WAVES, initialDelay + lagBetweenWaves * 5);
        }
    }
}
