/*
 * Drives a dashboard screen: a score gauge, live download and upload speed, cards for network,
 * signal, nearby devices, security, background apps and storage, and a daily-traffic top list that
 * needs two permissions. Listeners, callbacks and background tasks all post work to
 * messageHandler, which checks the message code and updates the views. The score is a base of 40
 * plus three partial scores that start at -1 and are each set once, by refreshNetworkCard, its
 * security callback and the background-app result, and animateScore turns it into pointer and
 * circle motion. onCreateView registers a connectivity receiver and a signal-strength listener and
 * onDestroyView removes both, while onResume starts the one-second speed polling and the icon
 * shake and onPause stops them.
 */
package com.melnovio.netmaster.app.tool;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.accesspoint.SignalIconResources;
import com.melnovio.netmaster.app.activities.BoostActivity;
import com.melnovio.netmaster.app.activities.CheckScoreActivity;
import com.melnovio.netmaster.app.activities.DailyTrafficActivity;
import com.melnovio.netmaster.app.activities.DeviceListActivity;
import com.melnovio.netmaster.app.activities.NetWorkCheckActivity;
import com.melnovio.netmaster.app.activities.SignalStrengthActivity;
import com.melnovio.netmaster.app.activities.SpeedTestActivity;
import com.melnovio.netmaster.app.boost.BoostAppInfo;
import android.content.BroadcastReceiver;
import com.melnovio.netmaster.app.traffic.AppTrafficInfo;
import com.melnovio.netmaster.app.traffic.TrafficListAdapter;
import com.melnovio.netmaster.app.traffic.TrafficManager;
import com.melnovio.netmaster.app.traffic.TrafficStats2;
import com.melnovio.netmaster.app.widget.CircleView;
import com.melnovio.netmaster.stats.EventTracker;
import com.melnovio.netmaster.utils.AnimUtils;
import com.melnovio.netmaster.utils.AppTrafficManager;
import com.melnovio.netmaster.utils.CommonHelper;
import com.melnovio.netmaster.utils.Logger;
import com.melnovio.netmaster.utils.NetworkCheckUtils;
import com.melnovio.speedwifilibrary.api.SpeedWiFiAccessPointManager;
import com.melnovio.speedwifilibrary.api.SpeedWiFiManager;

import java.util.Date;
import java.util.List;

public class ToolFragment extends Fragment implements AppTrafficManager.TrafficCallback {
    private View rootView;
    private CircleView circleView;
    private TextView scoreText;
    private ImageView speedPointer;
    private BroadcastReceiver connectivityReceiver;
    private IntentFilter connectivityFilter;
    private boolean paused;
    private View levelIcon;
    private View levelIconSub;
    private TextView apNameText;
    private TextView deviceCountText;
    private TextView downloadSpeedText;
    private TextView uploadSpeedText;
    private TextView signalPercentText;
    private TextView signalText;
    private Button signalButton;
    private ProgressBar loadingBar;
    /**
     * Score the gauge last animated to. It starts equal to baseScore, so a first computed score of
     * exactly 40 does not animate.
     */
    private int score = 40;
    /**
     * Lowest score scoreMessage can produce. With all three partial scores at their maximum the
     * total is 40 + 20 + 15 + 20 = 95.
     */
    private final int baseScore = 40;
    /**
     * -1 means no result yet. Each partial score is assigned only while it is still -1, so later
     * refreshes never change the first value.
     */
    private int boostScore = -1;
    private int signalScore = -1;
    private int securityScore = -1;
    /**
     * Number of partial checks whose first result found a problem. It is raised only at the moment
     * a partial score is first set, so repeated refreshes do not count the same problem twice.
     */
    private int issueCount = 0;
    private ImageView appWallEntry;
    private SignalStrength signalStrength;
    private PhoneStateListener signalListener;
    /**
     * Holds the last shake task posted to the handler so that stopIconShake can remove it before
     * it runs.
     */
    private Runnable shakeRunnable;
    /**
     * Stays null until the first trafficMessage arrives, and the adapter is built with this null
     * value.
     */
    private List<AppTrafficInfo> trafficList;
    private TrafficListAdapter trafficAdapter;
    private long trafficTotal;
    private ListView listView;
    private LinearLayout noTrafficLayout;
    private LinearLayout noPermissionLayout;
    private RelativeLayout dailyTrafficHeader;
    private ImageView rightIcon1;
    private ImageView rightIcon2;
    private ImageView rightIcon3;
    private ImageView permIcon1;
    private ImageView permIcon2;
    private RelativeLayout permParent1;
    private RelativeLayout permParent2;
    private TextView permText1;
    private TextView permText2;
    /**
     * Bit flags for the two daily-traffic permissions. PERM_FIRST marks the runtime permission and
     * PERM_SECOND marks usage access, and PERM_ALL is both bits together (1 | 2 = 3).
     */
    private int PERM_NONE = 0;
    private int PERM_FIRST = 1;
    private int PERM_SECOND = 2;
    private int PERM_ALL = 3;
    private int permissionState = PERM_NONE;

    /**
     * Message codes for messageHandler. They are final with constant initializers, which makes
     * them constant expressions that can serve as switch case labels.
     */
    private final int speedMessage = 1;
    private final int trafficMessage = 2;
    private final int permissionMessage = 3;
    private final int networkMessage = 4;
    private final int backgroundAppsMessage = 5;
    private final int junkMessage = 6;
    private final int scoreMessage = 7;
    private final int lastScoreMessage = 8;

    /**
     * Rotation the pointer has in the layout. It marks the gauge's zero, and every score angle is
     * measured from it.
     */
    private float initialRotation = 0;

    /**
     * Previous byte counters and their sample time, used to turn total byte counts into a
     * per-second rate. A sample time of 0 means there is no previous sample yet.
     */
    private long lastDownloadBytes = 0;
    private long lastUploadBytes = 0;
    private long lastSampleTime = 0;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. All
     * view updates below are posted here, including those that start in receivers and background
     * tasks.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Messages can still be delivered after the fragment is detached. Dropping them avoids
            // touching views or resources with no Activity.
            Activity parent = getActivity();
            if (parent == null)
                return;

            switch (message.what) {
                // obj is the list that loadDailyTraffic computes on its background task. Hiding
                // the spinner and the permission prompt here ends the loading state that
                // loadDailyTraffic began.
                case trafficMessage:
                    loadingBar.setVisibility(View.INVISIBLE);
                    trafficList = (List<AppTrafficInfo>) message.obj;
                    trafficTotal = TrafficManager.getTotal(trafficList);
                    trafficAdapter.setData(trafficList);
                    trafficAdapter.notifyDataSetChanged();
                    noPermissionLayout.setVisibility(View.GONE);
                    // With rows to show, both the header and every row open the daily-traffic
                    // screen. With none, the empty layout replaces the list and the header's click
                    // is removed, so an empty list opens nothing.
                    if (trafficAdapter.getCount() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        noTrafficLayout.setVisibility(View.GONE);
                        rightIcon1.setVisibility(View.VISIBLE);
                        dailyTrafficHeader.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openDailyTraffic();
                            }
                        });
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                openDailyTraffic();
                            }
                        });
                    } else {
                        listView.setVisibility(View.GONE);
                        noTrafficLayout.setVisibility(View.VISIBLE);
                        rightIcon1.setVisibility(View.INVISIBLE);
                        dailyTrafficHeader.setOnClickListener(null);
                    }
                    break;
                // Polled once a second. The rate is the byte delta times 1000 divided by the
                // millisecond delta, giving bytes per second. For example, 512000 new bytes over
                // 1000 ms gives 512000 B/s. The first sample after lastSampleTime is 0 only
                // records counters and shows 0.
                case speedMessage:
                    // 更新网速的数据
                    TrafficStats2 stats = TrafficManager.getInstance(parent).getTrafficStats();
                    long downloadBytes = stats.getRxBytes();
                    long uploadBytes = stats.getTxBytes();
                    long time = System.currentTimeMillis();
                    long downloadSpeed = 0;
                    long uploadSpeed = 0;
                    if (lastSampleTime > 0) {
                        downloadSpeed = (downloadBytes - lastDownloadBytes) * 1000 / (time - lastSampleTime);
                        uploadSpeed = (uploadBytes - lastUploadBytes) * 1000 / (time - lastSampleTime);

                    }
                    // The counters are stored after the rate is computed, so the next sample
                    // measures from this one.
                    lastSampleTime = time;
                    lastDownloadBytes = downloadBytes;
                    lastUploadBytes = uploadBytes;
                    // Rates under 1 KB/s are shown as a fixed 0KB/S instead of a formatted byte
                    // count.
                    if (downloadSpeed < 1024) {
                        downloadSpeedText.setText("0KB/S");
                    } else {
                        downloadSpeedText.setText(Formatter.formatFileSize(getActivity(), downloadSpeed) + "/S");
                    }
                    if (uploadSpeed < 1024) {
                        uploadSpeedText.setText("0KB/S");
                    } else {
                        uploadSpeedText.setText(Formatter.formatFileSize(getActivity(), uploadSpeed) + "/S");
                    }
                    // The message reschedules itself to make the polling loop. onPause sets paused
                    // so the chain ends, and onResume clears any pending copy before it starts a
                    // new chain.
                    if (!paused) {
                        messageHandler.sendEmptyMessageDelayed(speedMessage, 1000);
                    }
                    break;
                // obj is the boxed app count that onResult posts.
                case backgroundAppsMessage: {
                    int apps = (int) message.obj;
                    //设置后台进程数量
                    if (apps > 0) {
                        String value = String.valueOf(apps);
                        String s = getString(R.string.wfsdk_background_app_hint, value);
                        ColorStateList colorStateList = ColorStateList.valueOf(0xFFFABC05);
                        SpannableStringBuilder builder = new SpannableStringBuilder(s);
                        // The span covers the first place the count appears in the formatted hint
                        // and makes it bold, 20dp and amber.
                        int start = s.indexOf(value);
                        TextAppearanceSpan span = new TextAppearanceSpan(null, Typeface.BOLD,
                                CommonHelper.dpToPx(getActivity(), 20), colorStateList, null);
                        builder.setSpan(span, start, start + value.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        ((TextView) rootView.findViewById(R.id.background_app)).setText(builder);
                    } else {
                        ((TextView) rootView.findViewById(R.id.background_app)).setText(R.string.wfsdk_background_app_good);
                    }
                    if (rootView.findViewById(R.id.background_container).getVisibility() == View.GONE) {
                        setContainerVisible(R.id.background_container, true);
                    }
                    // The boost part is 20 minus the app count, fixed on its first result. For
                    // example, 3 apps gives 17. More than 20 apps gives a negative value, which
                    // scoreMessage clamps to 0. Any app at all counts as one issue.
                    if (boostScore == -1) {
                        boostScore = 20 - apps;
                        if (apps > 0)
                            issueCount++;
                    }
                    break;
                }
                case junkMessage: {
                    // A storage use above 80 percent picks the warning text, which shows the
                    // percentage in bold red, and the alternate button label. Otherwise the
                    // reassuring pair is used.
                    int percent = CommonHelper.getExternalStorageUsedPercent();
                    if (percent > 80) {
                        String value = String.valueOf(percent) + "%";
                        String s = getString(R.string.wfsdk_trash_clean_text1, value);
                        ColorStateList colorStateList = ColorStateList.valueOf(0xFFFF7473);
                        SpannableStringBuilder builder = new SpannableStringBuilder(s);
                        int start = s.indexOf(value);
                        TextAppearanceSpan span = new TextAppearanceSpan(null, Typeface.BOLD,
                                CommonHelper.dpToPx(getActivity(), 20), colorStateList, null);
                        builder.setSpan(span, start, start + value.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        ((TextView) rootView.findViewById(R.id.junk_count)).setText(builder);
                        ((Button) rootView.findViewById(R.id.clean_btn)).setText(getString(R.string.wfsdk_trash_clean_btn1));
                    } else {
                        ((TextView) rootView.findViewById(R.id.junk_count)).setText(getString(R.string.wfsdk_trash_clean_text2));
                        ((Button) rootView.findViewById(R.id.clean_btn)).setText(getString(R.string.wfsdk_trash_clean_btn2));
                    }
                    setContainerVisible(R.id.junkclean_container, true);
                    break;
                }
                case scoreMessage:
                    // A part whose result has not come in yet adds nothing.
                    animateScore(baseScore + Math.max(boostScore, 0) + Math.max(signalScore, 0) + Math.max(securityScore, 0));
                    break;
                // Shows a stored score from an earlier check when one exists. A value of 0 or less
                // leaves the gauge as it is.
                case lastScoreMessage:
                    int lastScore = CommonHelper.getLastScore();
                    if (lastScore > 0) {
                        animateScore(lastScore);
                    }
                    break;
            }
        }
    };

    /**
     * Receives the background-app list from AppTrafficManager.computeTraffic. Only its size is
     * posted through the handler, so the card is updated by handleMessage and not by the caller's
     * thread.
     */
    @Override
    public void onResult(List<BoostAppInfo> infos) {
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(backgroundAppsMessage, infos.size()), 0);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view, wires every card to its screen and registers the listeners that
     * onDestroyView removes. At the end it sends the first network refresh and schedules the first
     * score.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wfsdk_fragment_tool, container, false);
        // Cleared so that a speed message arriving before onResume still reschedules.
        paused = false;
        levelIcon = rootView.findViewById(R.id.level_icon);
        apNameText = (TextView) rootView.findViewById(R.id.ap_name);
        //监听网络变化
        if (connectivityFilter == null) {
            connectivityFilter = new IntentFilter();
            connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        if (connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A broadcast with no action is ignored.
                    if (intent.getAction() == null || messageHandler == null)
                        return;
                    if (intent.getAction().contentEquals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        refreshNetworkCard();
                    }
                }
            };
        }
        // Paired with unregisterReceiver in onDestroyView. Registering again without that call
        // would leave the receiver registered twice.
        getActivity().registerReceiver(connectivityReceiver, connectivityFilter);
        TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // The listener is kept in signalListener so that onDestroyView can pass it back with
        // LISTEN_NONE. Each update caches signalStrength for the mobile branch of
        // refreshNetworkCard, and it refreshes the card only while on mobile data.
        manager.listen(signalListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrengths) {
                signalStrength = signalStrengths;
                if (SpeedWiFiManager.isMobileConnected()) {
                    refreshNetworkCard();
                }
            }
        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        circleView = (CircleView) rootView.findViewById(R.id.circle_out);
        circleView.setup(getResources().getColor(R.color.wfsdk_circle_out), 12, true, false);
        // The circle starts empty and only animateScore moves it afterward.
        circleView.setAngle(0);
        speedPointer = (ImageView) rootView.findViewById(R.id.speed_pointer);
        // Read before any animation runs, so this is the layout's resting angle and not a value
        // left over from a score animation.
        initialRotation = speedPointer.getRotation();
        scoreText = (TextView) rootView.findViewById(R.id.score_text);
        // If the custom typeface cannot be loaded, the default font is kept.
        try {
            Typeface tf = CommonHelper.getDinTypeface(getActivity());
            scoreText.setTypeface(tf);
        } catch (Exception e) {
        }
        // Three views share this listener, so the button, the issue label and the score number all
        // open the score-check screen.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().logFeature("CheckScore");
                startActivity(new Intent(getActivity(), CheckScoreActivity.class));
            }
        };
        rootView.findViewById(R.id.check_score_btn).setOnClickListener(clickListener);
        rootView.findViewById(R.id.check_item).setOnClickListener(clickListener);
        scoreText.setOnClickListener(clickListener);

        rootView.findViewById(R.id.boost_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().logBoost("ToolBox");
                EventTracker.getInstance().logFeature("Boost");
                Intent intent = new Intent(getActivity(), BoostActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        });
        // clickListener is reused for each pair of button and container. Each listener is attached
        // before the variable is assigned again.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().logBoost("BackgroundApp");
                Intent intent = new Intent(getActivity(), BoostActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        };
        rootView.findViewById(R.id.boost_btn).setOnClickListener(clickListener);
        rootView.findViewById(R.id.background_container).setOnClickListener(clickListener);

        rootView.findViewById(R.id.check_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().logFeature("NetWorkCheck");
                startActivity(new Intent(getActivity(), NetWorkCheckActivity.class).setAction("ToolBox"));
            }
        });
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NetWorkCheckActivity.class).setAction("SecurityCheck"));
            }
        };
        rootView.findViewById(R.id.check_btn).setOnClickListener(clickListener);
        rootView.findViewById(R.id.security_container).setOnClickListener(clickListener);

        rootView.findViewById(R.id.speed_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().logFeature("SpeedTest");
                startActivity(new Intent(getActivity(), SpeedTestActivity.class));
            }
        });

        downloadSpeedText = (TextView) rootView.findViewById(R.id.download_speed);
        uploadSpeedText = (TextView) rootView.findViewById(R.id.upload_speed);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SpeedTestActivity.class));
            }
        };
        rootView.findViewById(R.id.speed_btn).setOnClickListener(clickListener);
        rootView.findViewById(R.id.speed_container).setOnClickListener(clickListener);

        levelIconSub = rootView.findViewById(R.id.level_icon_sub);
        signalPercentText = (TextView) rootView.findViewById(R.id.signal_percent);
        signalText = (TextView) rootView.findViewById(R.id.signal_text);
        signalButton = (Button) rootView.findViewById(R.id.signal_btn);
        // Passes the current network type to the signal screen as networkmode. Wi-Fi is checked
        // first, then mobile data. With neither, only a toast is shown.
        rootView.findViewById(R.id.signal_big_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().logFeature("SignalStrength");
                EventTracker.getInstance().logSignal("click signal in ToolBox");
                Intent intent = new Intent(getActivity(), SignalStrengthActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (SpeedWiFiManager.isWifiConnected()) {
                    EventTracker.getInstance().logSignal("ToolBox wifi");
                    intent.putExtra("networkmode", "wifi");
                    getActivity().startActivity(intent);
                } else if (TrafficManager.getInstance(getContext()).isMobileDataEnabled()) {
                    EventTracker.getInstance().logSignal("ToolBox mobile");
                    intent.putExtra("networkmode", "mobile");
                    getActivity().startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.wfsdk_signal_toast_1, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Does the same as the large signal button but logs different event labels.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().logSignal("click signal in card");
                Intent intent = new Intent(getActivity(), SignalStrengthActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (SpeedWiFiManager.isWifiConnected()) {
                    EventTracker.getInstance().logSignal("Card wifi");

                    intent.putExtra("networkmode", "wifi");
                    getActivity().startActivity(intent);
                } else if (TrafficManager.getInstance(getContext()).isMobileDataEnabled()) {
                    EventTracker.getInstance().logSignal("Card mobile");
                    intent.putExtra("networkmode", "mobile");
                    getActivity().startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.wfsdk_signal_toast_1, Toast.LENGTH_SHORT).show();
                }
            }
        };
        signalButton.setOnClickListener(clickListener);
        rootView.findViewById(R.id.signal_container).setOnClickListener(clickListener);

        deviceCountText = (TextView) rootView.findViewById(R.id.device_count);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DeviceListActivity.class));
            }
        };
        rootView.findViewById(R.id.device_btn).setOnClickListener(clickListener);
        rootView.findViewById(R.id.device_container).setOnClickListener(clickListener);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading);
        dailyTrafficHeader = (RelativeLayout) rootView.findViewById(R.id.wfsdk_daily_traffic_list_header);
        listView = (ListView) rootView.findViewById(R.id.wfsdk_tool_daily_traffic_list);

        rightIcon1 = (ImageView) rootView.findViewById(R.id.wfsdk_tool_daily_traffic_right1);
        rightIcon2 = (ImageView) rootView.findViewById(R.id.wfsdk_tool_daily_traffic_right2);
        rightIcon3 = (ImageView) rootView.findViewById(R.id.wfsdk_tool_daily_traffic_right3);
        permIcon1 = (ImageView) rootView.findViewById(R.id.wfsdk_daily_traffic_p1);
        permIcon2 = (ImageView) rootView.findViewById(R.id.wfsdk_daily_traffic_p2);
        permParent1 = (RelativeLayout) permIcon1.getParent();
        permParent2 = (RelativeLayout) permIcon2.getParent();
        permText1 = (TextView) rootView.findViewById(R.id.wfsdk_tool_daily_traffic_t1);
        permText2 = (TextView) rootView.findViewById(R.id.wfsdk_tool_daily_traffic_t2);
        noTrafficLayout = (LinearLayout) rootView.findViewById(R.id.wfsdk_no_daily_traffic_layout);
        noPermissionLayout = (LinearLayout) rootView.findViewById(R.id.wfsdk_tool_daily_traffic_no_permission);
        // trafficList is still null here. The adapter gets real data through setData when
        // trafficMessage arrives.
        trafficAdapter = new TrafficListAdapter(getContext(), R.layout.wfsdk_daily_traffic_top_list_item, trafficList);
        trafficAdapter.setTopMode(true);
        listView.setAdapter(trafficAdapter);

        // For each permission already granted, the card shows the finished state and sets its bit.
        // Otherwise its row becomes a button that requests the permission.
        if (TrafficManager.hasRuntimePermission(getContext())) {
            rightIcon2.setVisibility(View.INVISIBLE);
            permIcon1.setImageResource(R.drawable.wfsdk_check_finish);
            permText1.setText(R.string.wfsdk_tool_daily_traffic_permission11);
            permissionState |= PERM_FIRST;
        } else {
            permParent1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrafficManager.requestRuntimePermission(ToolFragment.this);
                }
            });
        }
        if (TrafficManager.hasUsageAccess(getContext())) {
            rightIcon3.setVisibility(View.INVISIBLE);
            permIcon2.setImageResource(R.drawable.wfsdk_check_finish);
            permText2.setText(R.string.wfsdk_tool_daily_traffic_permission22);
            permissionState |= PERM_SECOND;
        } else {
            permParent2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrafficManager.requestUsageAccess(getActivity());
                }
            });
        }
        // The list loads only when both bits are set. Otherwise the permission prompt stays
        // visible until onRequestPermissionsResult or onResume completes the set.
        if (permissionState == PERM_ALL) {
            noPermissionLayout.setVisibility(View.GONE);
            loadDailyTraffic(new Date());
        } else {
            noPermissionLayout.setVisibility(View.VISIBLE);
        }

        // This view may be absent from the layout. The null check here and in the shake methods
        // covers that case.
        appWallEntry = (ImageView) rootView.findViewById(R.id.appwall_entry);
        if (appWallEntry != null) {
            appWallEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonHelper.openAdWall(getActivity());
                }
            });
        }
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // Whole days since first install plus one, so the install day counts as day 1. For
            // example, 36 hours gives 1 + 1 = 2. Any failure is swallowed and the layout's text
            // stays.
            String days = String.valueOf((System.currentTimeMillis() - info.firstInstallTime) / (1000 * 60 * 60 * 24) + 1);
            ColorStateList colorStateList = ColorStateList.valueOf(Color.WHITE);
            String text = getString(R.string.app_name) + " " + getString(R.string.wfsdk_install_time, days);
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // The day count is enlarged to 30dp and made white at its first appearance in the
            // text.
            int start = text.indexOf(days);
            TextAppearanceSpan span = new TextAppearanceSpan(null, Typeface.NORMAL,
                    CommonHelper.dpToPx(getActivity(), 30), colorStateList, null);
            builder.setSpan(span, start, start + days.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ((TextView) rootView.findViewById(R.id.install_days)).setText(builder);
        } catch (Exception e) {
        }

        // The storage card does not wait for a signal, so it is filled right away.
        messageHandler.sendEmptyMessage(junkMessage);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Intent intent;
                    // Opens the app if it is installed, and otherwise opens its store listing.
                    // getLaunchIntentForPackage can return null, which the check below handles by
                    // doing nothing.
                    if (CommonHelper.isPackageInstalled(getActivity(), "com.clean.phone.boost.android.junk.free")) {
                        intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.clean.phone.boost.android.junk.free");
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.clean.phone.boost.android.junk.free" + "&referrer=utm_source%3Dnm"));
                    }
                    if (intent != null) {
                        getActivity().startActivity(intent);
                    }
                }
            }
        };
        rootView.findViewById(R.id.clean_btn).setOnClickListener(clickListener);
        rootView.findViewById(R.id.junkclean_container).setOnClickListener(clickListener);


        // Fills the network card and sets the signal and security parts of the score before the
        // delayed score message reads them.
        refreshNetworkCard();
        // The 1.5 s delay lets the first partial results arrive. Any part still at -1 then adds 0.
        messageHandler.sendEmptyMessageDelayed(scoreMessage, 1500);
        return rootView;
    }

    /**
     * Redraws the network, signal, device and security cards from the current connection, and sets
     * the signal and security partial scores the first time it runs. There are three branches:
     * Wi-Fi, mobile data, and no connection.
     */
    private void refreshNetworkCard() {
        if (getActivity() == null)
            return;
        // The network summary card is shown for any connection and hidden when there is none.
        if (SpeedWiFiManager.isConnected()) {
            String s = getString(R.string.wfsdk_network_info, NetworkCheckUtils.getNetworkName(), NetworkCheckUtils.getNetworkDetail());
            ((TextView) rootView.findViewById(R.id.network_text)).setText(s);
            setContainerVisible(R.id.network_container, true);
        } else {
            setContainerVisible(R.id.network_container, false);
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // The Wi-Fi branch also needs active NetworkInfo, because its extra info is later used as
        // a preferences key.
        if (SpeedWiFiManager.isWifiConnected() && info != null) {
            levelIcon.setVisibility(View.VISIBLE);
            setContainerVisible(R.id.signal_container, true);
            apNameText.setText(SpeedWiFiManager.getConnectionInfo().getSSID());

            // When the library knows the connected access point, the real signal percentage is
            // used. Otherwise the card assumes full strength.
            if (SpeedWiFiAccessPointManager.getInstance().getConnectedAccessPoint() != null) {
                //设置检测信号强弱情况
                int signal = CommonHelper.getSignalStrength();
                levelIcon.setBackgroundResource(SignalIconResources.getLevelIcon(signal));
                levelIconSub.setBackgroundResource(SignalIconResources.getLevelSubIcon(signal));
                signalPercentText.setText(String.valueOf(signal) + "%");
                // Above 96 is strong with a plain button. Above 80 is strong with a boost hint,
                // and below that is weak. The hint is (100 - signal) / 3 + 2 in integer math. For
                // example, 85 gives 15 / 3 + 2 = 7, shown as +7%, and 60 gives 13 + 2 = 15.
                if (signal > 96) {
                    signalText.setText(getString(R.string.wfsdk_signal_strong));
                    signalButton.setText(getString(R.string.wfsdk_enhance));
                } else if (signal > 80) {
                    signalText.setText(getString(R.string.wfsdk_signal_strong));
                    signalButton.setText(getString(R.string.wfsdk_enhance) + " +" + String.valueOf((100 - signal) / 3 + 2) + "%");
                } else {
                    signalText.setText(getString(R.string.wfsdk_signal_weak));
                    signalButton.setText(getString(R.string.wfsdk_enhance) + " +" + String.valueOf((100 - signal) / 3 + 2) + "%");
                }
                // The signal part uses a threshold of 95, which differs from the 96 used for the
                // label above. Above it the part scores 15. At or below it the part scores 0 and
                // counts as one issue.
                if (signal > 95) {
                    if (signalScore == -1)
                        signalScore = 15;
                } else {
                    if (signalScore == -1) {
                        signalScore = 0;
                        issueCount++;
                    }
                }

            } else {
                // With no access-point data the signal part gets full marks and no issue.
                if (signalScore == -1) {
                    signalScore = 15;
                }

                levelIcon.setBackgroundResource(SignalIconResources.getLevelIcon(100));
                levelIconSub.setBackgroundResource(SignalIconResources.getLevelSubIcon(100));
                signalPercentText.setText("100%");
                signalText.setText(getString(R.string.wfsdk_signal_strong));
                signalButton.setText(getString(R.string.wfsdk_enhance));
            }
            // Device count comes from CommonHelper.countArpDevices, and the card is shown only in
            // the Wi-Fi branch.
            int count = CommonHelper.countArpDevices();
            deviceCountText.setText(String.valueOf(count));
            setContainerVisible(R.id.device_container, true);
            // The network's extra info is the key into the wifi_saved preferences. A true value
            // there leads to running checkSecurity. Without it, the security part scores 0, counts
            // as an issue, and the card shows the hint to run a check.
            String ssid = info.getExtraInfo();
            SharedPreferences preferences = getActivity().getSharedPreferences("wifi_saved", Context.MODE_PRIVATE);
            //检测当前网络是否安全
            if (preferences.getBoolean(ssid, false)) {
                ((Button) rootView.findViewById(R.id.check_btn)).setText(R.string.wfsdk_check_again);
                // The result arrives through this callback, so it checks for a detached fragment
                // before touching views. A safe result scores 20. An unsafe one scores 10 and
                // counts as an issue, and only the first result sets the score.
                NetworkCheckUtils.checkSecurity(new NetworkCheckUtils.SecurityResultListener() {
                    @Override
                    public void onSecurityChecked(boolean safe) {
                        if (getActivity() == null)
                            return;
                        if (safe) {
                            if (securityScore == -1)
                                securityScore = 20;
                            ((TextView) rootView.findViewById(R.id.security_status)).setText(getString(R.string.wfsdk_security_check_good,
                                    SpeedWiFiManager.getConnectionInfo().getSSID()));
                        } else {
                            if (securityScore == -1) {
                                securityScore = 10;
                                issueCount++;
                            }
                            ((TextView) rootView.findViewById(R.id.security_status)).setText(getString(R.string.wfsdk_security_check_bad,
                                    SpeedWiFiManager.getConnectionInfo().getSSID()));
                        }
                    }

                    // The SSL and DNS results are not used by this card.
                    @Override
                    public void onSslChecked(boolean ssl) {

                    }

                    @Override
                    public void onDnsChecked(boolean dns) {

                    }
                }, getActivity());
            } else {
                if (securityScore == -1) {
                    securityScore = 0;
                    issueCount++;
                }
                ((Button) rootView.findViewById(R.id.check_btn)).setText(R.string.wfsdk_network_security_check);
                ((TextView) rootView.findViewById(R.id.security_status)).setText(Html.fromHtml(getString(R.string.wfsdk_security_check_hint,
                        SpeedWiFiManager.getConnectionInfo().getSSID())));
            }
            // Reached by both security branches, so the card is visible whenever Wi-Fi is
            // connected.
            setContainerVisible(R.id.security_container, true);

        } else {
            // Device and security cards apply only to Wi-Fi and are hidden in both remaining
            // branches.
            setContainerVisible(R.id.device_container, false);
            setContainerVisible(R.id.security_container, false);
            if (SpeedWiFiManager.isMobileConnected()) {
                levelIcon.setVisibility(View.VISIBLE);
                setContainerVisible(R.id.signal_container, true);
                apNameText.setVisibility(View.VISIBLE);
                // The subtype name labels the mobile connection. Without NetworkInfo the label is
                // hidden.
                if (info != null) {
                    apNameText.setText(info.getSubtypeName());
                } else {
                    apNameText.setVisibility(View.GONE);
                }
                levelIcon.setBackgroundResource(SignalIconResources.getMobileLevelIcon(signalStrength));
                levelIconSub.setBackgroundResource(SignalIconResources.getMobileLevelSubIcon(signalStrength));
                // getLevel gives 0 to 4, so signal runs from 1 to 5. If no strength has been
                // received yet the call throws, and the default of 5 (full) stays.
                int signal = 5;
                try {
                    signal = signalStrength.getLevel() + 1;
                } catch (Exception e) {
                }
                // The percentage is level times 20. Levels 4 and 5 are strong. Below that the hint
                // is (5 - signal) * 20 / 5. For example, level 2 gives 3 * 20 / 5 = 12, shown as
                // +12%.
                if (signal >= 4) {
                    signalPercentText.setText(String.valueOf(signal * 20) + "%");
                    signalText.setText(getString(R.string.wfsdk_signal_strong));
                    signalButton.setText(getString(R.string.wfsdk_enhance));
                } else {
                    signalPercentText.setText(String.valueOf(signal * 20) + "%");
                    signalText.setText(getString(R.string.wfsdk_signal_weak));
                    signalButton.setText(getString(R.string.wfsdk_enhance) + " +" + (5 - signal) * 20 / 5 + "%");
                }

                // On mobile data both parts get full marks whatever the level.
                if (securityScore == -1)
                    securityScore = 20;
                if (signalScore == -1)
                    signalScore = 15;

            } else {
                // With no connection the signal card is hidden and neither partial score is set,
                // so both stay -1 and add nothing.
                levelIcon.setVisibility(View.GONE);
                setContainerVisible(R.id.signal_container, false);
                apNameText.setText(getString(R.string.wfsdk_no_connected));
            }
        }
    }

    /**
     * Animates the pointer and circle from their current angle to the new score, and updates the
     * issue label. It does nothing when the score has not changed.
     */
    private void animateScore(int newScore) {
        if (newScore != score) {
            score = newScore;
            float last = speedPointer.getRotation();
            // A full score of 100 maps to 235 degrees of sweep. For example, 80 gives 80 * 235 /
            // 100 = 188 degrees past initialRotation.
            int targetAngle = score * 235 / 100;
            ObjectAnimator animator = ObjectAnimator.ofFloat(speedPointer, "rotation",
                    last, initialRotation + targetAngle);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float rotation = (float) valueAnimator.getAnimatedValue();
                    // The displayed number is worked back from the live angle, so the text follows
                    // the pointer. The overshoot interpolator briefly passes the target, so the
                    // number is capped at 100.
                    int angle = (int) (rotation - initialRotation);
                    circleView.setAngle(angle);
                    int score = angle * 100 / 235;
                    if (score > 100)
                        score = 100;
                    scoreText.setText(String.valueOf(score));

                    // Three digits get the smaller text size so that 100 fits.
                    if (score >= 100) {
                        scoreText.setTextSize(72);
                    } else {
                        scoreText.setTextSize(100);
                    }
                }
            });
            animator.addListener(new AnimUtils.SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // At the end the stored score is written exactly, so rounding in the
                    // angle-to-score conversion is not what stays on screen.
                    scoreText.setText(String.valueOf(score));

                    if (score >= 100) {
                        scoreText.setTextSize(72);
                    } else {
                        scoreText.setTextSize(100);
                    }
                }
            });
            animator.setInterpolator(new OvershootInterpolator());
            animator.setDuration(2000);
            animator.start();
            // When an earlier check result exists, the unchecked-issues label is hidden. Otherwise
            // it shows issueCount when that is above zero.
            if (CommonHelper.getLastIssueCount() >= 0) {
                rootView.findViewById(R.id.check_item).setVisibility(View.GONE);
            } else if (issueCount > 0) {
                ((TextView) rootView.findViewById(R.id.check_item)).setText(getString(R.string.wfsdk_uncheck, issueCount));
                rootView.findViewById(R.id.check_item).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.check_item).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Changes visibility only when it differs from the requested state. Hiding uses GONE, so a
     * hidden card takes no space.
     */
    private void setContainerVisible(int id, boolean visible) {
        if (visible) {
            if (rootView.findViewById(id).getVisibility() != View.VISIBLE) {
                rootView.findViewById(id).setVisibility(View.VISIBLE);
            }
        } else {
            if (rootView.findViewById(id).getVisibility() != View.GONE) {
                rootView.findViewById(id).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Undoes the two registrations made in onCreateView. The receiver object is reused, so
     * onCreateView can register it again later.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(connectivityReceiver);
        ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).listen(signalListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the speed chain at its next run, and stops the icon shake.
        paused = true;
        stopIconShake();
    }

    /**
     * Only request code 11 is handled. A grant sets the first bit and tries a load, and
     * loadDailyTraffic still refuses until usage access is also set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 11) {
            if (TrafficManager.hasRuntimePermission(getContext())) {
                permissionState |= PERM_FIRST;
                rightIcon2.setVisibility(View.INVISIBLE);
                permParent1.setOnClickListener(null);
                permIcon1.setImageResource(R.drawable.wfsdk_finish);
                permText1.setText(R.string.wfsdk_tool_daily_traffic_permission11);
                loadDailyTraffic(new Date());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Removing pending speed messages keeps only one polling chain. The first sample, 2 s
        // later, only seeds the counters.
        messageHandler.removeMessages(speedMessage);
        messageHandler.sendEmptyMessageDelayed(speedMessage, 2000);
        messageHandler.sendEmptyMessageDelayed(lastScoreMessage, 1500);
        // Usage access is checked again on every resume, because it may have been granted while
        // the fragment was paused.
        if (TrafficManager.hasUsageAccess(getContext())) {
            permissionState |= PERM_SECOND;
            rightIcon3.setVisibility(View.INVISIBLE);
            permIcon2.setImageResource(R.drawable.wfsdk_finish);
            permText2.setText(R.string.wfsdk_tool_daily_traffic_permission22);
            permParent2.setOnClickListener(null);
            loadDailyTraffic(new Date());
        }
        // Only a fragment the user can see refreshes its cards and starts the background-app
        // count.
        if (getUserVisibleHint()) {
            refreshIfVisible();
        }
        startIconShake();
    }

    /**
     * Loads the day's traffic list on TrafficManager's executor and posts it back as
     * trafficMessage. It returns early unless both permission bits are set, and it shows the
     * spinner until the result arrives.
     */
    private void loadDailyTraffic(final Date date) {
        if (permissionState != PERM_ALL) {
            Logger.log("not get all permission");
            return;
        }
        loadingBar.setVisibility(View.VISIBLE);
        rightIcon1.setVisibility(View.INVISIBLE);
        TrafficManager.getInstance(getContext()).execute(new Runnable() {
            @Override
            public void run() {
                messageHandler.sendMessage(messageHandler.obtainMessage(trafficMessage, TrafficManager.getInstance(getContext()).getDailyTraffic(date)));
            }
        });
    }

    /**
     * Opens the detail screen only when the list has rows.
     */
    private void openDailyTraffic() {
        if (trafficAdapter.getCount() > 0) {
            startActivity(new Intent(getActivity(), DailyTrafficActivity.class).setAction("ToolFragment"));
        }
    }

    /**
     * Can be called before onCreateView. permissionState only reaches PERM_ALL inside onCreateView
     * or later, so the load here never runs without views, and refreshIfVisible checks for views
     * itself.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && permissionState == PERM_ALL) {
            loadDailyTraffic(new Date());
        }
        if (isVisibleToUser) {
            refreshIfVisible();
        }
    }

    /**
     * levelIcon is null until onCreateView has run, which makes this a no-op before the view
     * exists. The traffic computation reports back through onResult.
     */
    private void refreshIfVisible() {
        if (levelIcon == null)
            return;
        refreshNetworkCard();
        AppTrafficManager.computeTraffic(getActivity(), this);
    }

    /**
     * Cancels any pending shake, then posts one 3 s later. The shake rotates from -5 to 5 degrees
     * around the bottom center for 100 ms, reversing, and repeats 4 times, so it plays 5 times.
     * When it ends it calls this method again, which makes a loop that stopIconShake breaks.
     */
    private void startIconShake() {
        if (appWallEntry == null)
            return;
        stopIconShake();
        if (messageHandler == null) return;
        messageHandler.postDelayed(shakeRunnable = new Runnable() {
            @Override
            public void run() {
                Animation animation = new RotateAnimation(-5, 5, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 1f);
                animation.setDuration(100);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(4);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startIconShake();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                if (appWallEntry != null) {
                    appWallEntry.startAnimation(animation);
                }
            }
        }, 3000);
    }

    /**
     * Removes the pending shake task and stops any running animation on the icon.
     */
    private void stopIconShake() {
        if (appWallEntry == null)
            return;
        messageHandler.removeCallbacks(shakeRunnable);
        appWallEntry.clearAnimation();
    }
}
