/*
 * Checks that the device list opened from the Tool page shows this device first, then the complete
 * entries of the ARP table of the machine running the test. The expected list is built by reading
 * /proc/net/arp directly, so the test needs that file to exist and follows whatever it holds.
 */
package com.melnovio.netmaster.app.activities;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.ListView;

import com.melnovio.netmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    @Test
    public void listsThisDeviceThenEachCompleteArpEntry() throws Exception {
        WifiInfo connection = ShadowWifiInfo.newInstance();
        // This address forms the first row, next to the model name.
        shadowOf(connection).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(connection);
        WFActivity main = Robolectric.buildActivity(WFActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.device_container).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();

        // What this machine's ARP table holds: entries with the complete flag (0x2), as "address\nMAC".
        List<String> expected = new ArrayList<String>();
        expected.add(Build.MODEL + " (this device)\n192.168.1.23");
        // Splitting on runs of spaces gives address, hardware type, flags and MAC at indexes 0 to
        // 3; the header line has "HW" at index 2, so it never matches.
        BufferedReader arp = new BufferedReader(new FileReader("/proc/net/arp"));
        for (String line = arp.readLine(); line != null; line = arp.readLine()) {
            String[] items = line.split(" +");
            if (items[2].equals("0x2")) {
                expected.add(items[0] + "\n" + items[3]);
            }
        }
        arp.close();
        ListView list = (ListView) activity.findViewById(R.id.main_list);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares each adapter item's string form, so both order and exact text matter.
            shown.add(list.getAdapter().getItem(i).toString());
        }
        assertEquals(expected, shown);
    }
}
