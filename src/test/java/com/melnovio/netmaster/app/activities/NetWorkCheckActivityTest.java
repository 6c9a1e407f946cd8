/*
 * Runs the network check screen through its full chain of steps and reads each row's status icon,
 * the bottom cards and the closing text. The ARP step reads a file named by a static field of
 * NetworkCheckUtils; arpTable points it at a temporary table, and restoreArpTable points it back
 * after each test. run starts the screen as the Tool page does and polls until the closing text
 * appears, so every assertion sees a finished or stopped run. Connection state comes from
 * TestHelper.wifi or is cleared directly, and one test sends all HTTP through a proxy nobody
 * answers.
 */
package com.melnovio.netmaster.app.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.utils.NetworkCheckUtils;
import com.melnovio.speedwifilibrary.api.SpeedWiFiAccessPointManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import local.LocalServer;

import static com.melnovio.netmaster.TestHelper.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetWorkCheckActivityTest {
    /**
     * The six check rows, in the order used by the icon loop and the position check.
     */
    private static final int[] ROWS = {R.id.wfsdk_network_internet_connection, R.id.wfsdk_network_wifi_encrypted,
            R.id.wfsdk_network_dns_security, R.id.wfsdk_network_ssl_security, R.id.wfsdk_network_arp_security,
            R.id.wfsdk_network_download_test};
    private static final String AP = "aa:bb:cc:dd:ee:01";

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once, before any test of the class, on port 18765.
        LocalServer.start(18765);
    }

    @After
    public void restoreArpTable() throws Exception {
        // Restores the path after every test, including tests that never changed it.
        arpFile().set(null, "/proc/net/arp");
    }

    @Test
    public void safeWifiRunPassesEveryStepAndMarksTheNetwork() throws Exception {
        connectWifi();
        // incomplete entries all carry the zero MAC: no spoofing
        arpTable(AP, "aa:bb:cc:dd:ee:02", "00:00:00:00:00:00", "00:00:00:00:00:00");
        NetWorkCheckActivity activity = run();
        for (int row : ROWS) {
            assertEquals(R.drawable.wfsdk_finish, rowIcon(activity, row));
        }
        assertEquals("Network is safe", bottomText(activity, R.id.wfsdk_network_bottom_security));
        assertTrue(bottomText(activity, R.id.wfsdk_network_bottom_speed).endsWith("/s"));
        assertEquals(activity.getString(R.string.network_check_finish), resultText(activity).getText().toString());
        // A scale of 1 here marks the finished safe run; the unsafe run below leaves it at 0.
        assertEquals(1f, activity.findViewById(R.id.wfsdk_network_top_finish2).getScaleX(), 0);
        // finished rows move up, above the row being checked
        assertTrue(activity.findViewById(ROWS[4]).getTranslationY() < activity.findViewById(ROWS[5]).getTranslationY());
        // The check saves the network under its quoted SSID, the same key the score screen reads.
        assertTrue(activity.getSharedPreferences("wifi_saved", Context.MODE_PRIVATE).getBoolean("\"Home\"", false));
        assertTrue(SpeedWiFiAccessPointManager.getInstance().getConnectedAccessPoint().isChecked());
    }

    @Test
    public void noNetworkStopsAtTheConnectionAndLinksToTheWifiTab() throws Exception {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        NetWorkCheckActivity activity = run();
        assertEquals(R.drawable.wfsdk_ic_failed, rowIcon(activity, R.id.wfsdk_network_internet_connection));
        // A drawable id of 0 means the DNS row never got an icon, so the run stopped after the
        // connection step.
        assertEquals(0, rowIcon(activity, R.id.wfsdk_network_dns_security));
        assertEquals("Not connected", bottomText(activity, R.id.wfsdk_network_bottom_connected));
        TextView result = resultText(activity);
        assertEquals(activity.getString(R.string.no_network), result.getText().toString());
        result.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WFActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CONNECT", next.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectivityUrlWithoutAnswerIsAnInvalidNetwork() throws Exception {
        ProxySelector system = ProxySelector.getDefault();
        final int closedPort;
        // Binding to port 0 picks a free port, and closing the socket at once leaves that port
        // with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // the network is up but every request goes to a port nobody answers
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            NetWorkCheckActivity activity = run();
            assertEquals(R.drawable.wfsdk_ic_failed, rowIcon(activity, R.id.wfsdk_network_internet_connection));
            assertEquals(activity.getString(R.string.invalid_network), resultText(activity).getText().toString());
        } finally {
            // Restored even when an assertion fails, so later tests reach the network directly.
            ProxySelector.setDefault(system);
        }
    }

    @Test
    public void oneMacBehindTwoAddressesMakesTheNetworkUnsafe() throws Exception {
        connectWifi();
        arpTable(AP, AP);
        NetWorkCheckActivity activity = run();
        assertEquals(R.drawable.wfsdk_finish, rowIcon(activity, R.id.wfsdk_network_ssl_security));
        assertEquals(R.drawable.wfsdk_ic_failed, rowIcon(activity, R.id.wfsdk_network_arp_security));
        assertEquals("Network is not safe", bottomText(activity, R.id.wfsdk_network_bottom_security));
        assertEquals(activity.getString(R.string.unsafe_network), resultText(activity).getText().toString());
        assertEquals(0f, activity.findViewById(R.id.wfsdk_network_top_finish2).getScaleX(), 0);
    }

    /** Starts the screen as ToolFragment does and runs its chain until the closing text is set. */
    private static NetWorkCheckActivity run() throws InterruptedException {

        NetWorkCheckActivity activity = Robolectric.buildActivity(NetWorkCheckActivity.class,
                new Intent().setAction("ToolBox")).setup().get();
        // Up to 300 polls, each 20 ms of real time and 100 ms of looper time, so at most about 6 s
        // real and 30 s simulated; the loop exits once the closing text is set.
        for (int i = 0; i < 300 && resultText(activity).getText().length() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return activity;
    }

    private static TextView resultText(NetWorkCheckActivity activity) {
        return (TextView) activity.findViewById(R.id.wfsdk_network_res_text);
    }

    private static int rowIcon(NetWorkCheckActivity activity, int row) {
        // The status icon and the text are found by tag strings, not ids, so each row or card is
        // expected to hold one view with each tag.
        ImageView icon = activity.findViewById(row).findViewWithTag(activity.getString(R.string.wfsdk_network_tag_status));
        // getCreatedFromResId gives the resource id the drawable was loaded from, and an empty
        // icon gives 0.
        return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static String bottomText(NetWorkCheckActivity activity, int card) {
        View text = activity.findViewById(card).findViewWithTag(activity.getString(R.string.wfsdk_network_tag_text));
        return ((TextView) text).getText().toString();
    }

    /** A Wi-Fi connection to "Home", a WPA2 access point of the scan. */
    private static void connectWifi() {
        wifi("Home", AP, ShadowScanResult.newInstance("Home", AP, "[WPA2-PSK-CCMP][ESS]", -50, 2412));
    }

    private static void arpTable(String... macs) throws Exception {
        StringBuilder table = new StringBuilder("IP address       HW type     Flags       HW address            Mask     Device\n");
        for (int i = 0; i < macs.length; i++) {
            // Each line has address 192.168.1.(i+1), hardware type 0x1, flag 0x2 and the given MAC
            // on wlan0.
            table.append("192.168.1.").append(i + 1).append("     0x1         0x2         ").append(macs[i]).append("     *        wlan0\n");
        }
        File file = File.createTempFile("arp", null);
        // The file is removed when the JVM exits, not at the end of the test.
        file.deleteOnExit();
        Files.write(file.toPath(), table.toString().getBytes("UTF-8"));
        arpFile().set(null, file.getPath());
    }

    private static Field arpFile() throws Exception {
        Field field = NetworkCheckUtils.class.getDeclaredField("arpFile");
        field.setAccessible(true);
        return field;
    }
}
