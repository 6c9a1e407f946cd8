package com.melnovio.netmaster.app.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Shows dialogs on an activity, one per tag: a dialog shown under a tag replaces the one before.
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
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment old = manager.findFragmentByTag(tag);
        if (old instanceof DialogFragment)
        {
            ((DialogFragment) old).dismiss();
        }
        dialog.show(manager, tag);
    }
}
