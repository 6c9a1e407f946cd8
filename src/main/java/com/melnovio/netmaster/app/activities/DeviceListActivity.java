/*
 * Fills a plain list with this device's model and IP address, then with every complete entry read
 * from the kernel ARP table. The ARP file is parsed line by line into the IP and hardware address
 * columns. A read failure still leaves this device's row in the list.
 */
package com.melnovio.netmaster.app.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.base.BaseActivity;
import com.melnovio.speedwifilibrary.api.SpeedWiFiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the devices on this network: this device first, then the complete entries of the ARP table.
 */
public class DeviceListActivity extends BaseActivity
{
    public DeviceListActivity()
    {
        super(R.layout.main_list_activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.main_title)).setText(R.string.main_device_title);
        // The list is built synchronously here, so the loading indicator is hidden at once.
        findViewById(R.id.main_loading).setVisibility(View.GONE);
        List<String> devices = new ArrayList<String>();
        // The IP comes as an int, which formatIpAddress turns into dotted form.
        int ip = SpeedWiFiManager.getConnectionInfo().getIpAddress();
        devices.add(getString(R.string.main_this_device, Build.MODEL, Formatter.formatIpAddress(ip)));
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = reader.readLine()) != null)
            {
                // Columns are separated by runs of spaces.
                String[] items = line.split(" +");
                // The columns are IP address, HW type, Flags and HW address. The header line has
                // no dot in its first column, so it is skipped; flag 0x2 keeps only complete
                // entries.
                if (items.length >= 4 && items[0].contains(".") && "0x2".equals(items[2]))
                {
                    // Each row shows the IP and the MAC address on two lines.
                    devices.add(items[0] + "\n" + items[3]);
                }
            }
            reader.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        ((ListView) findViewById(R.id.main_list)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, devices));
    }
}
