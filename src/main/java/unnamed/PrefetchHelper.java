/*
 * init stores a context and sends message 957 to a handler on the main looper. Handling that
 * message builds a JSON request listing fixed placement ids and passes it to PrefetchUploader. The
 * context is static and is read when the message runs, not when init is called. The handler is
 * created when the class loads and is bound to the main looper, so init may be called from any
 * thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrefetchHelper {
    private static Context context;
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 957: {
                    String request = buildNativeRequest();
                    PrefetchUploader.upload(context, request);
                    break;
                }
            }
            // Unmatched message codes fall through to the default handling only.
            super.handleMessage(msg);
        }
    };

    public static void init(Context ctx) {
        context = ctx;
        handler.sendEmptyMessage(957);
    }

    /**
     * Builds one object per placement id, holding the id under "pid" and a one-element "fbids"
     * array, all under "native". If a put throws, whatever was built so far is still returned.
     */
    private static String buildNativeRequest() {
        JSONObject json = new JSONObject();

        JSONArray nativeArr = new JSONArray();
        try {
            String[] pids = new String[] {
                "135578","135790","135791","135792","135793","135794","135795",
            };
            for(String pid: pids) {
                JSONObject nat = new JSONObject();
                nat.put("pid", pid);

                JSONArray fbids = new JSONArray();
                fbids.put("");
                nat.put("fbids", fbids);
                nativeArr.put(nat);
            }
            json.put("native", nativeArr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
