/*
 * Each check starts its own new thread per call. The connection and DNS checks request the
 * connectivity URL and expect HTTP 204, the SSL check opens the SSL URL, the ARP check reads the
 * kernel ARP table, and the speed test streams the speed URL. A step-by-step screen calls
 * checkDns, checkSsl and checkArp with one SecurityCheckListener. checkSecurity runs the same
 * checks one after another and gives only the final results.
 */
package com.melnovio.netmaster.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;

import com.melnovio.netmaster.R;
import com.melnovio.speedwifilibrary.api.SpeedWiFiAccessPointInfo;
import com.melnovio.speedwifilibrary.api.SpeedWiFiAccessPointManager;
import com.melnovio.speedwifilibrary.api.SpeedWiFiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * The network checks: connection, Wi-Fi encryption, DNS, SSL, ARP and a download speed test,
 * against the URLs in the settings. Each runs on a worker thread and calls its listener there
 * (callers post to their own handlers); checkSecurity reports on the main thread.
 */
public class NetworkCheckUtils {
    /**
     * Used for both connecting and reading on every HTTP connection opened here, so a silent
     * server fails a step after about 5 s.
     */
    private static final int TIMEOUT_MS = 5000;
    /**
     * Interval between live speed samples: 200 ms in nanoseconds.
     */
    private static final long SAMPLE_NANOS = 200000000L;
    /**
     * The speed test's cap of 10 s, in nanoseconds.
     */
    private static final long SPEED_TEST_NANOS = 10000000000L;
    /**
     * Package-visible and not final, so code in this package can point the ARP check at another
     * file.
     */
    static String arpFile = "/proc/net/arp";

    public interface ConnectionCheckListener {
        void onConnectionCheckStarted();

        /**
         * result 1 connected, 2 no network, 3 connected without internet; seconds the check took.
         */
        void onConnectionChecked(int result, float seconds);
    }

    public interface SecurityCheckListener {
        void onSecurityCheckStarted();

        void onWifiEncryptionFinished(boolean encrypted);

        void onDnsCheckStarted();

        void onDnsCheckFinished(boolean safe);

        void onSslCheckFinished(boolean safe);

        void onArpCheckFinished(boolean safe);
    }

    public interface SecurityResultListener {
        void onSecurityChecked(boolean safe);

        void onSslChecked(boolean ssl);

        void onDnsChecked(boolean dns);
    }

    /**
     * Speeds are in bytes per second.
     */
    public interface SpeedListener {
        void onSpeedTestStarted();

        void onSpeedUpdate(long speed);

        void onTestFinished(long speed);

        void onSpeedTestFinished();
    }

    public static void checkConnection(final ConnectionCheckListener listener, Context context) {
        final String url = context.getString(R.string.setting_connectivity_url);
        // Called on the caller's thread before the worker starts, so a UI can show progress at
        // once.
        listener.onConnectionCheckStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.nanoTime();
                // With a network and a 204 reply the result is 1. A 200 login page, a redirect
                // (not followed) or a failed request (-1) gives 3. With no connected active
                // network, no request is made and the result is 2.
                int result = !SpeedWiFiManager.isConnected() ? 2 : responseCode(url) == HttpURLConnection.HTTP_NO_CONTENT ? 1 : 3;
                // Nanoseconds divided by 1e9 give float seconds, e.g. 1500000000 ns gives 1.5.
                listener.onConnectionChecked(result, (System.nanoTime() - start) / 1e9f);
            }
        }).start();
    }

    public static boolean isWifiEncrypted() {
        SpeedWiFiAccessPointInfo accessPoint = SpeedWiFiAccessPointManager.getInstance().getConnectedAccessPoint();
        // False both when no scanned access point matches the connection and when the match
        // advertises none of the security tokens.
        return accessPoint != null && accessPoint.isSecured();
    }

    /**
     * Opens the security steps: reports the Wi-Fi encryption, then checks DNS.
     */
    public static void checkDns(final SecurityCheckListener listener, Context context) {
        final String url = context.getString(R.string.setting_connectivity_url);
        // The first three callbacks run at once on the caller's thread; only the DNS result comes
        // from the worker.
        listener.onSecurityCheckStarted();
        listener.onWifiEncryptionFinished(isWifiEncrypted());
        listener.onDnsCheckStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onDnsCheckFinished(dnsSafe(url));
            }
        }).start();
    }

    /**
     * The listener is the calling activity, whose settings give the URL.
     */
    public static void checkSsl(final SecurityCheckListener listener) {
        // The listener must be a Context such as an Activity, or this cast throws
        // ClassCastException before any thread starts.
        final String url = ((Context) listener).getString(R.string.setting_ssl_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onSslCheckFinished(sslSafe(url));
            }
        }).start();
    }

    public static void checkArp(final SecurityCheckListener listener) {
        // No URL is needed, because only the local ARP table is read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onArpCheckFinished(arpSafe());
            }
        }).start();
    }

    /**
     * Safe when the Wi-Fi is encrypted and the SSL, DNS and ARP checks pass.
     */
    public static void checkSecurity(final SecurityResultListener listener, Context context) {
        final String sslUrl = context.getString(R.string.setting_ssl_url);
        final String dnsUrl = context.getString(R.string.setting_connectivity_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The checks run in sequence on one worker, so the results wait for all of them,
                // which can mean several timeouts.
                final boolean ssl = sslSafe(sslUrl);
                final boolean dns = dnsSafe(dnsUrl);
                // && stops early: once SSL or DNS fails, the ARP and encryption checks are skipped
                // and safe is false.
                final boolean safe = ssl && dns && arpSafe() && isWifiEncrypted();
                // A Handler on the main looper moves the three callbacks to the main thread, where
                // they run in this order.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSslChecked(ssl);
                        listener.onDnsChecked(dns);
                        listener.onSecurityChecked(safe);
                    }
                });
            }
        }).start();
    }

    /**
     * Times a download of the speed URL (at most 10 s): a live sample every 200 ms, then the
     * average. The listener is the calling activity, whose settings give the URL.
     */
    public static void startSpeedTest(final SpeedListener listener) {
        final String url = ((Context) listener).getString(R.string.setting_speed_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Called on the worker thread, unlike the start callback of checkConnection.
                listener.onSpeedTestStarted();
                // total counts every byte of the test; sample counts only the bytes since
                // sampleStart.
                long start = System.nanoTime(), sampleStart = start, total = 0, sample = 0;
                try {
                    HttpURLConnection connection = open(url);
                    try {
                        InputStream in = connection.getInputStream();
                        byte[] buffer = new byte[64 * 1024];
                        int read = 0;
                        // The 10 s limit is tested against the start of the current sample, not
                        // the current time. The loop ends at end of stream, or once a sample
                        // starting at or after 10 s is reached.
                        while (read != -1 && sampleStart - start < SPEED_TEST_NANOS) {
                            read = in.read(buffer);
                            if (read > 0) {
                                total += read;
                                sample += read;
                            }
                            long now = System.nanoTime();
                            // At end of stream the partial sample is reported even when shorter
                            // than 200 ms. Example: 1000000 bytes in 250000000 ns gives 4000000
                            // bytes per second.
                            if (read == -1 || now - sampleStart >= SAMPLE_NANOS) {
                                listener.onSpeedUpdate(perSecond(sample, now - sampleStart));
                                sampleStart = now;
                                sample = 0;
                            }
                        }
                    } finally {
                        // Disconnecting in finally also releases the connection when a read
                        // throws.
                        connection.disconnect();
                    }
                } catch (IOException e) {
                }
                // IO failures end the download quietly; the average still covers the bytes
                // received, which is 0 when the connection never opened.
                listener.onTestFinished(perSecond(total, System.nanoTime() - start));
                listener.onSpeedTestFinished();
            }
        }).start();
    }

    public static String getNetworkName() {
        // The type name of the active network, such as WIFI or MOBILE.
        return SpeedWiFiManager.getActiveNetworkInfo().getTypeName();
    }

    public static String getNetworkDetail() {
        // On Wi-Fi: the link speed with its unit, e.g. 72 followed by LINK_SPEED_UNITS. Otherwise:
        // the subtype name of the active network, such as LTE.
        return SpeedWiFiManager.isWifiConnected() ? SpeedWiFiManager.getConnectionInfo().getLinkSpeed() + WifiInfo.LINK_SPEED_UNITS
                : SpeedWiFiManager.getActiveNetworkInfo().getSubtypeName();
    }

    private static long perSecond(long bytes, long nanos) {
        // Math.max avoids dividing by zero when no time passed. Multiplying first keeps precision:
        // 500 bytes over 100000000 ns gives 5000.
        return bytes * 1000000000L / Math.max(1, nanos);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // Redirects are not followed, so a captive portal's redirect shows up as its own status
        // code and never as the 204 the checks expect.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    private static int responseCode(String url) {
        try {
            HttpURLConnection connection = open(url);
            try {
                return connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Any IO failure maps to -1, which never equals 204.
            return -1;
        }
    }

    /**
     * The connectivity host must resolve and answer 204 there: a hijacking resolver sends it
     * elsewhere.
     */
    private static boolean dnsSafe(String url) {
        try {
            // An unresolvable host throws UnknownHostException, an IOException, so false is
            // returned before any request is made.
            InetAddress.getAllByName(new URL(url).getHost());
        } catch (IOException e) {
            return false;
        }
        return responseCode(url) == HttpURLConnection.HTTP_NO_CONTENT;
    }

    /**
     * Safe when the TLS handshake completes with a trusted certificate chain for the host.
     */
    private static boolean sslSafe(String url) {
        try {
            HttpsURLConnection connection = (HttpsURLConnection) open(url);
            try {
                // connect performs the TLS handshake. An untrusted chain throws
                // SSLHandshakeException, an IOException, so it ends in the catch as false.
                connection.connect();
                return connection.getServerCertificates().length > 0;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Unsafe when one MAC address answers for two IP addresses (ARP spoofing). An unreadable
     * table shows no spoofing.
     */
    private static boolean arpSafe() {
        Map<String, String> ipByMac = new HashMap<>();
        // Try-with-resources closes the reader also on the early return.
        try (BufferedReader reader = new BufferedReader(new FileReader(arpFile))) {
            // Skips the header row of the table.
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                // Columns split on whitespace: the IP address is first and the hardware address is
                // fourth.
                String[] columns = line.trim().split("\\s+");
                // Short rows and rows with the all-zero hardware address are skipped.
                if (columns.length < 4 || columns[3].equals("00:00:00:00:00:00")) {
                    continue;
                }
                // put returns the IP previously stored for this MAC, so one call both records and
                // compares. The same MAC listed twice for the same IP stays safe.
                String ip = ipByMac.put(columns[3], columns[0]);
                if (ip != null && !ip.equals(columns[0])) {
                    return false;
                }
            }
        } catch (IOException e) {
        }
        return true;
    }
}
