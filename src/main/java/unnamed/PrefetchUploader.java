/*
 * Sends a JSON string by POST to a randomly picked backup host on its own short-lived thread, then
 * returns at once. The caller never learns the result: the response code or the failure only goes
 * to AdLog.
 */
package unnamed;

import android.content.Context;

import com.wemob.ads.BuildConfig;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class PrefetchUploader {
    public static void upload(Context context, final String json) {
        // nextInt gives an index from 0 to length minus 1; an empty AD_HOST_BAK makes nextInt(0)
        // throw on the caller's thread, before any thread starts.
        final String url = BuildConfig.AD_HOST_BAK[new Random().nextInt(BuildConfig.AD_HOST_BAK.length)]
                + "/V1/prefetch/?api_key=YOUR_API_KEY";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // Output must be enabled before getOutputStream, or the body cannot be
                    // written.
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = conn.getOutputStream();
                    out.write(json.getBytes("UTF-8"));
                    out.close();
                    // getResponseCode sends the request and waits for the status line; the
                    // response body is never read.
                    AdLog.d("PrefetchUploader", "upload response:" + conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    // Any failure is logged once and dropped; no retry is made.
                    AdLog.w("PrefetchUploader", "upload failed: " + e);
                }
            }
        }, "prefetch").start();
    }
}
