/*
 * A singleton that builds the rate prompt. It skips the prompt when CommonHelper says rating
 * should be skipped, unless forced, and also when this activity already shows the prompt. Choosing
 * rate records the rating and opens the app's Play Store page.
 */
package com.melnovio.netmaster.app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.utils.CommonHelper;

/**
 * Asks the user to rate the app. Rating opens the store page and is remembered.
 */
public class RateDialogHelper
{
    private static RateDialogHelper instance;
    /**
     * The last dialog shown, used only to avoid stacking a second prompt on the same activity.
     */
    private AlertDialog dialog;

    public static RateDialogHelper getInstance()
    {
        if (instance == null)
        {
            instance = new RateDialogHelper();
        }
        return instance;
    }

    public void show(final Activity activity, boolean force)
    {
        // The force flag bypasses only the rating check; the already-showing check still applies.
        if ((!force && CommonHelper.shouldSkipRating()) || (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity))
        {
            return;
        }
        dialog = new AlertDialog.Builder(activity).setTitle(R.string.main_rate_title)
                .setMessage(R.string.main_rate_message)
                .setPositiveButton(R.string.main_rate_now, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which)
                    {
                        // Recorded before the store is opened, so it is remembered even when no
                        // app can open the link.
                        CommonHelper.markRated();
                        try
                        {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
