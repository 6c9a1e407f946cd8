/*
 * A lazily created singleton that shows a DialogFragment through the activity's support
 * FragmentManager under a tag.
 */
package com.melnovio.netmaster.app.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * Shows dialogs on an activity.
 */
public class DialogManager
{
    private static DialogManager instance;

    public static DialogManager getInstance()
    {
        if (instance == null)
        {
            instance = new DialogManager();
        }
        return instance;
    }

    public void show(FragmentActivity activity, String tag, DialogFragment dialog)
    {
        // The tag lets the FragmentManager find the dialog again later.
        dialog.show(activity.getSupportFragmentManager(), tag);
    }
}
