/*
 * A fragment that lists the access points from SpeedWiFiAccessPointManager. It refills a shared
 * list on every scan or network-state broadcast, and marks the connected network by SSID in bold.
 * A tap reuses a saved configuration or adds one for an open network, then enables it. The system
 * Wi-Fi settings open when neither works. The adapter field also acts as the marker that the view
 * exists, so refresh() does nothing after onDestroyView.
 */
package com.melnovio.netmaster.app.tool;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.accesspoint.SignalIconResources;
import com.melnovio.speedwifilibrary.api.SpeedWiFiAccessPointInfo;
import com.melnovio.speedwifilibrary.api.SpeedWiFiAccessPointManager;
import com.melnovio.speedwifilibrary.api.SpeedWiFiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi page: the access points in range with signal, lock and checked mark, the connected one in
 * bold. Tapping an open or saved one connects to it; others open the system Wi-Fi settings.
 */
public class WifiFragment extends Fragment
{
    /**
     * Request code used to match the location permission result.
     */
    private static final int REQUEST_LOCATION = 12;
    /**
     * Refilled in place by refresh(), so the adapter and click handler always index the current
     * list.
     */
    private List<SpeedWiFiAccessPointInfo> accessPoints = new ArrayList<SpeedWiFiAccessPointInfo>();
    private BaseAdapter adapter;
    private View loading;
    /**
     * The connected access point as of the last refresh; it may be null.
     */
    private SpeedWiFiAccessPointInfo connected;

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Any scan result or network change reloads the whole list.
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.main_list_activity, container, false);
        ((TextView) view.findViewById(R.id.main_title)).setText(R.string.main_wifi_title);
        loading = view.findViewById(R.id.main_loading);
        adapter = new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                return accessPoints.size();
            }

            @Override
            public Object getItem(int position)
            {
                return accessPoints.get(position);
            }

            @Override
            public long getItemId(int position)
            {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                if (convertView == null)
                {
                    // A recycled row is reused; every field below is reset.
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wifi_fragment_item, parent, false);
                }
                SpeedWiFiAccessPointInfo info = accessPoints.get(position);
                TextView name = (TextView) convertView.findViewById(R.id.wifi_name);
                name.setText(info.getSsid());
                // Networks are matched by SSID, so several access points with the same name all
                // show bold.
                name.setTypeface(null, connected != null && info.getSsid().equals(connected.getSsid()) ? Typeface.BOLD : Typeface.NORMAL);
                ((ImageView) convertView.findViewById(R.id.wifi_signal)).setImageResource(
                        SignalIconResources.getLevelIcon(info.getLevel()));
                // INVISIBLE keeps the icon's space, so the rows stay aligned.
                convertView.findViewById(R.id.wifi_lock).setVisibility(info.isSecured() ? View.VISIBLE : View.INVISIBLE);
                convertView.findViewById(R.id.wifi_checked).setVisibility(info.isChecked() ? View.VISIBLE : View.INVISIBLE);
                return convertView;
            }
        };
        ListView listView = (ListView) view.findViewById(R.id.main_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                connect(accessPoints.get(position));
            }
        });
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered on the activity and removed in onDestroyView, the same span as the view.
        getActivity().registerReceiver(wifiReceiver, filter);
        // Fills the list from whatever the manager already holds.
        refresh();
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(wifiReceiver);
        // Clearing the adapter makes a late refresh() return early.
        adapter = null;
    }

    /**
     * Called once the main screen first has focus: asks for the location permission scans need.
     */
    public void onFirstWindowFocus()
    {
        // getActivity() can be null if the fragment is detached when focus arrives.
        if (getActivity() != null && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_LOCATION);
        }
        // Runs whether or not permission is asked, showing any access points already known.
        refresh();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // Once location is granted, the manager is asked to refresh so scans can return
            // results.
            SpeedWiFiManager.refresh();
        }
    }

    private void refresh()
    {
        // The view is not created yet or is already destroyed.
        if (adapter == null)
        {
            return;
        }
        accessPoints.clear();
        accessPoints.addAll(SpeedWiFiAccessPointManager.getInstance().getAccessPoints());
        connected = SpeedWiFiAccessPointManager.getInstance().getConnectedAccessPoint();
        // The loading view stays visible until at least one access point is known.
        loading.setVisibility(accessPoints.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void connect(SpeedWiFiAccessPointInfo info)
    {
        WifiManager manager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Saved configurations store the SSID in quotes, so "Home" becomes "\"Home\"" for
        // matching.
        String ssid = "\"" + info.getSsid() + "\"";
        int networkId = -1;
        List<WifiConfiguration> configs = manager.getConfiguredNetworks();
        if (configs != null)
        {
            for (WifiConfiguration config : configs)
            {
                // When several saved entries share the SSID, the last one wins.
                if (ssid.equals(config.SSID))
                {
                    networkId = config.networkId;
                }
            }
        }
        // Only an open network can be added without a password, so it gets key management NONE.
        if (networkId == -1 && !info.isSecured())
        {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = ssid;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            // addNetwork returns -1 on failure, which sends the user to the settings below.
            networkId = manager.addNetwork(config);
        }
        // A secured unsaved network, or a failed enable, opens the system Wi-Fi settings.
        // enableNetwork with true disables other networks in favour of this one.
        if (networkId == -1 || !manager.enableNetwork(networkId, true))
        {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }
}
