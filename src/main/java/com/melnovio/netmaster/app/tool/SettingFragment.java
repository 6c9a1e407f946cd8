/*
 * Builds the settings page. Each of its five toggle rows flips its own selected state on tap and
 * saves the new value through CommonHelper. Three of them (notification, free access point
 * notification and data report) also start or stop a matching service through the application
 * context. After each listener is attached, the row's saved value is applied with setSelected, so
 * the view shows the stored setting without running the listener or touching any service. The
 * remaining rows open the device admin hint, the rating dialog, a feedback mail, a share invite,
 * the ad wall and the agreement screen.
 */
package com.melnovio.netmaster.app.tool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.dialog.DeviceAdminHintDialog;
import com.melnovio.netmaster.app.dialog.DialogManager;
import com.melnovio.netmaster.app.dialog.RateDialogHelper;
import com.melnovio.netmaster.app.service.DataReportNotificationService;
import com.melnovio.netmaster.app.service.WifiFreeAPNotificationService;
import com.melnovio.netmaster.app.service.WifiNotificationService;
import com.melnovio.netmaster.startUp.AgreementActivity;
import com.melnovio.netmaster.utils.CommonHelper;

public class SettingFragment extends Fragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.wfsdk_fragment_setting, container, false);

        View notification = view.findViewById(R.id.wfsdk_notification);
        notification.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The view's selected state is the toggle's only state. Example: an unselected row
                // is tapped, becomes selected, true is saved, and the service is started. A second
                // tap stops it.
                v.setSelected(!v.isSelected());
                CommonHelper.setShowNotification(v.isSelected());

                if (v.isSelected())
                {
                    // Uses the same Intent target for start and stop, so stopService ends the
                    // instance that startService began.
                    getActivity().getApplicationContext().startService(new Intent(getActivity().getApplicationContext(),
                            WifiNotificationService.class));
                } else
                {
                    getActivity().getApplicationContext().stopService(new Intent(getActivity().getApplicationContext(),
                            WifiNotificationService.class));
                }
            }
        });

        // Only restores the saved value. No service is started here, because setSelected does not
        // call the click listener.
        if (CommonHelper.isShowNotification())
        {
            notification.setSelected(true);
        }

        View floating = view.findViewById(R.id.wfsdk_floating);
        floating.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.setSelected(!v.isSelected());
                // Only the flag is stored. WFActivity reads it on back press and on the home key
                // to decide whether to show the floating speed window.
                CommonHelper.setShowFloating(v.isSelected());
            }
        });

        if (CommonHelper.isShowFloating())
        {
            floating.setSelected(true);
        }

        View connect = view.findViewById(R.id.wfsdk_connect);
        connect.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.setSelected(!v.isSelected());
                // Same flip, save and start/stop pattern as the notification row, applied to
                // WifiFreeAPNotificationService.
                CommonHelper.setShowFreeApNotification(v.isSelected());

                if (v.isSelected())
                {
                    getActivity().getApplicationContext().startService(new Intent(getActivity().getApplicationContext(),
                            WifiFreeAPNotificationService.class));
                } else
                {
                    getActivity().getApplicationContext().stopService(new Intent(getActivity().getApplicationContext(),
                            WifiFreeAPNotificationService.class));
                }
            }
        });

        if (CommonHelper.isShowFreeApNotification())
        {
            connect.setSelected(true);
        }

        View dataReport = view.findViewById(R.id.wfsdk_datareport);
        dataReport.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.setSelected(!v.isSelected());
                // Uses its own flag and service, separate from the data usage row below.
                CommonHelper.setShowDataReportNotification(v.isSelected());

                if (v.isSelected())
                {
                    getActivity().getApplicationContext().startService(new Intent(getActivity().getApplicationContext(),
                            DataReportNotificationService.class));
                } else
                {
                    getActivity().getApplicationContext().stopService(new Intent(getActivity().getApplicationContext(),
                            DataReportNotificationService.class));
                }
            }
        });

        if (CommonHelper.isShowDataReportNotification())
        {
            dataReport.setSelected(true);
        }

        View usage = view.findViewById(R.id.wfsdk_usage);
        usage.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.setSelected(!v.isSelected());
                // Only stores the flag. No service is started or stopped, and WFActivity reports
                // this flag to the event tracker in onCreate.
                CommonHelper.setShowDataUsageNotification(v.isSelected());
            }
        });

        if (CommonHelper.isShowDataUsageNotification())
        {
            usage.setSelected(true);
        }
        view.findViewById(R.id.wfsdk_deviceadmin).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Any exception while building or showing the hint dialog is caught and dropped,
                // so the tap has no further effect.
                try
                {
                    DeviceAdminHintDialog dialog = new DeviceAdminHintDialog(
                        getString(R.string.wfsdk_device_admin_hint), null);
                    DialogManager.getInstance().show(getActivity(), null, dialog);
                } catch (Exception e)
                {
                }
            }
        });

        view.findViewById(R.id.wfsdk_rateus).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes true, unlike the automatic call with false in WFActivity.onResume.
                RateDialogHelper.getInstance().show(SettingFragment.this.getActivity(), true);
            }
        });

        view.findViewById(R.id.wfsdk_feedback).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // ACTION_SENDTO with a bare mailto URI limits the targets to mail apps. The
                    // recipient comes from EXTRA_EMAIL.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mailbox.example" });
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.wfsdk_feedback_subject));
                    // The body is formatted from a string resource with five arguments, in this
                    // order: app version, device model, "Android" plus the SDK level, upper-cased
                    // SIM country, and package identifier.
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.wfsdk_feedback_text,
                            "2.0.0", Build.MODEL,
                            "Android " + Build.VERSION.SDK_INT,
                            CommonHelper.getSimCountry().toUpperCase(), "network.master.vpn.wifi"));
                    // Wrapping the intent in a chooser shows the app picker every time. Failures,
                    // including a missing handler, are logged and the tap does nothing.
                    startActivity(Intent.createChooser(intent,
                        getString(R.string.wfsdk_feedback_chooser_title)));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        view.findViewById(R.id.wfsdk_invite).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The store link is built from the running package name with a share referrer
                // parameter, then appended to the invite text after a space.
                String appLink = "https://play.google.com/store/apps/details?id="
                        + getActivity().getPackageName() + "&referrer=utm_source%3Dshare";
                String invitation = getString(R.string.wfsdk_invite_content) + " " + appLink;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, invitation);
                intent.setType("text/plain");

                try
                {
                    // Only ActivityNotFoundException is caught, which covers the case where no app
                    // handles text/plain sends.
                    startActivity(intent);
                } catch (ActivityNotFoundException ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        view.findViewById(R.id.wfsdk_appwall_entry).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Activity activity = getActivity();

                // The fragment may be detached or its activity closing by the time the click runs.
                // In either case the ad wall is not opened.
                if (activity != null && !activity.isFinishing())
                {
                    CommonHelper.openAdWall(activity);
                }
            }
        });

        ((TextView) view.findViewById(R.id.version)).setText("2.0.0");
        view.findViewById(R.id.wfsdk_agreement).setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Starts the agreement screen from the hosting activity.
                Intent intent = new Intent(SettingFragment.this.getActivity(), AgreementActivity.class);
                startActivity(intent);
            }
        });
        
        return view;
    }
}
