/*
 * Creates one instance on first access; init2 then posts to the main thread a pass that loads a
 * fixed list of adapter classes by name through reflection and calls init on each. Each adapter
 * gets its own try block. An adapter class that is absent from the build, lacks a public
 * no-argument constructor, is not an InitAdapter, or throws from init only logs a failure, and the
 * next adapter is still tried. Adapters run in the order of the blocks.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wemob.ads.adapter.InitAdapter;

public class AdSdkInitializer {
    private Context context;
    /**
     * Static, so it is shared by all instances and replaced on every init2 call.
     */
    private static Handler handler = null;
    private static AdSdkInitializer instance;

    public static AdSdkInitializer getInstance() {
        if (instance == null) {
            instance = new AdSdkInitializer();
        }
        return instance;
    }

    private void initAdapters(Context context) {
        // Reused across blocks; Class.forName either returns a class or throws, so each null check
        // below always sees the class from its own block.
        Class<?> clz = null;

        AdLog.d("AdSdkInitializer", "load default init adapters: DU ....");

        try {
            // Throws ClassNotFoundException when this adapter is not packaged, so the "loaded" log
            // line runs only after a successful lookup.
            clz = Class.forName("com.wemob.ads.adapter.init.DUInitAdapter");
            AdLog.d("AdSdkInitializer", "DUInitAdapter loaded!");

            if (clz != null) {
                // Needs a public no-argument constructor; a class that does not implement
                // InitAdapter fails the cast with ClassCastException, which is caught below like
                // the rest.
                InitAdapter adapter = (InitAdapter) clz.getConstructor().newInstance();
                adapter.init(context);
            }
            AdLog.d("AdSdkInitializer", "DuAdSdk init success.");
        } catch (Exception e) {
            AdLog.e("AdSdkInitializer", "Failed to init DuAdSdk.");
        }

        try {
            // Attempted even if the previous adapter failed, because every block catches its own
            // exception.
            clz = Class.forName("com.wemob.ads.adapter.init.BatInitAdapter");
            AdLog.d("AdSdkInitializer", "BatInitAdapter loaded!");

            if (clz != null) {
                InitAdapter adapter = (InitAdapter) clz.getConstructor().newInstance();
                adapter.init(context);
            }
            AdLog.d("AdSdkInitializer", "BatAdSdk init success.");
        } catch (Exception e) {
            AdLog.e("AdSdkInitializer", "Failed to init BatAdSdk.");
        }

        try {
            clz = Class.forName("com.wemob.ads.adapter.init.BatChargeLockInitAdapter");
            AdLog.d("AdSdkInitializer", "BatCLInitAdapter loaded!");

            if (clz != null) {
                InitAdapter adapter = (InitAdapter) clz.getConstructor().newInstance();
                adapter.init(context);
            }
            AdLog.d("AdSdkInitializer", "BatCLSdk init success.");
        } catch (Exception e) {
            AdLog.e("AdSdkInitializer", "Failed to init BatCLSdk.");
        }

        try {
            clz = Class.forName("com.wemob.ads.adapter.init.AltaInitAdapter");
            AdLog.d("AdSdkInitializer", "AltaInitAdapter loaded!");

            if (clz != null) {
                InitAdapter adapter = (InitAdapter) clz.getConstructor().newInstance();
                adapter.init(context);
            }
            AdLog.d("AdSdkInitializer", "AltaMob Sdk init success.");
        } catch (Exception e) {
            AdLog.e("AdSdkInitializer", "Failed to init AltaMob Sdk.");
        }

        try {
            clz = Class.forName("com.wemob.ads.adapter.init.MobVInitAdapter");
            AdLog.d("AdSdkInitializer", "MobVInitAdapter loaded!");

            if (clz != null) {
                InitAdapter adapter = (InitAdapter) clz.getConstructor().newInstance();
                adapter.init(context);
            }
            AdLog.d("AdSdkInitializer", "MobV Sdk init success.");
        } catch (Exception e) {
            AdLog.e("AdSdkInitializer", "Failed to init MobV Sdk.");
        }

        try {
            // Tried independently of the block above it, so this one can succeed while the other
            // one fails.
            clz = Class.forName("com.wemob.ads.adapter.init.MobVChargeLockInitAdapter");
            AdLog.d("AdSdkInitializer", "MobVCLInitAdapter loaded!");

            if (clz != null) {
                InitAdapter adapter = (InitAdapter) clz.getConstructor().newInstance();
                adapter.init(context);
            }
            AdLog.d("AdSdkInitializer", "MobVCL init success.");
        } catch (Exception e) {
            AdLog.e("AdSdkInitializer", "Failed to init MobVCL.");
        }

        try {
            clz = Class.forName("com.wemob.ads.adapter.init.KoaInitAdapter");
            AdLog.d("AdSdkInitializer", "KoaInitAdapter loaded!");

            if (clz != null) {
                InitAdapter adapter = (InitAdapter) clz.getConstructor().newInstance();
                adapter.init(context);
            }
            AdLog.d("AdSdkInitializer", "KoaSdk init success.");
        } catch (Exception e) {
            AdLog.e("AdSdkInitializer", "Failed to init KoaSdk.");
        }

        try {
            // Same lookup, construct and init sequence; a failure here only skips this adapter.
            clz = Class.forName("com.wemob.ads.adapter.init.TurInitAdapter");
            AdLog.d("AdSdkInitializer", "TurInitAdapter loaded!");

            if (clz != null) {
                InitAdapter adapter = (InitAdapter) clz.getConstructor().newInstance();
                adapter.init(context);
            }
            AdLog.d("AdSdkInitializer", "Turbo init success.");
        } catch (Exception e) {
            AdLog.e("AdSdkInitializer", "Failed to init Turbo.");
        }

        try {
            clz = Class.forName("com.wemob.ads.adapter.init.BMobInitAdapter");
            AdLog.d("AdSdkInitializer", "BMobInitAdapter loaded!");

            if (clz != null) {
                InitAdapter adapter = (InitAdapter) clz.getConstructor().newInstance();
                adapter.init(context);
            }
            AdLog.d("AdSdkInitializer", "BMob init success.");
        } catch (Exception e) {
            AdLog.e("AdSdkInitializer", "Failed to init BMob.");
        }
        try {
            // Last adapter in the sequence; nothing runs after it, so its outcome affects only
            // itself.
            clz = Class.forName("com.wemob.ads.adapter.init.BMobMediaViewInitAdapter");
            AdLog.d("AdSdkInitializer", "BMobMediaViewInitAdapter loaded!");

            if (clz != null) {
                InitAdapter adapter = (InitAdapter) clz.getConstructor().newInstance();
                adapter.init(context);
            }
            AdLog.d("AdSdkInitializer", "BMobMediaViewInitAdapter init success.");
        } catch (Exception e) {
            AdLog.e("AdSdkInitializer", "Failed to init BMobMediaViewInitAdapter.");
        }
    }

    /**
     * Returns before any adapter runs, and the adapters always initialise on the main thread, even
     * when init2 is called from a worker thread. The runnable reads the context field when it
     * runs, so if init2 is called twice before the post executes, both runs use the latest
     * context.
     */
    public void init2(Context ctx) {
        context = ctx;
        handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                initAdapters(context);
            }
        });
    }
}
