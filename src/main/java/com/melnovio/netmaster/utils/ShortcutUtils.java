/*
 * Both public methods build a launcher shortcut through create and differ only in the target
 * activity, id, label and icon. From Android 8 onward, create asks ShortcutManager to pin the
 * shortcut. Below that, it sends the legacy install broadcast with the same intent, label and
 * icon.
 */
package com.melnovio.netmaster.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.activities.BoostActivity;
import com.melnovio.netmaster.app.activities.WFActivity;

/**
 * Launcher shortcuts to the main screen and to the boost screen.
 */
public class ShortcutUtils {

    public static void createShortcut(Context context) {
        create(context, WFActivity.class, "main", context.getString(R.string.app_name), R.drawable.ic_wifi);
    }

    public static void createBoostShortcut(Context context) {
        create(context, BoostActivity.class, "boost", context.getString(R.string.shortcut_boost), R.drawable.wfsdk_boosting);
    }

    /**
     * Android 8 ignores the install broadcast, so there the launcher is asked to pin the shortcut.
     */
    private static void create(Context context, Class<?> target, String id, String label, int iconRes) {
        // The component is fixed to the target activity, and ACTION_MAIN gives the launch intent a
        // main entry action.
        Intent intent = new Intent(context, target).setAction(Intent.ACTION_MAIN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            // If the launcher cannot pin shortcuts, nothing happens at all, because the return
            // below also skips the broadcast.
            if (manager != null && manager.isRequestPinShortcutSupported()) {
                // The id keeps the main and boost shortcuts apart. A null callback means no result
                // is sent back after the user confirms.
                manager.requestPinShortcut(new ShortcutInfo.Builder(context, id).setShortLabel(label)
                        .setIcon(Icon.createWithResource(context, iconRes)).setIntent(intent).build(), null);
            }
            return;
        }
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
        // Asks the launcher not to add a second copy when a shortcut with the same name exists.
        install.putExtra("duplicate", false);
        context.sendBroadcast(install);
    }
}
