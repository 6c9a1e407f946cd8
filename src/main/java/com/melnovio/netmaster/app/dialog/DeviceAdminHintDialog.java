/*
 * A dialog fragment that shows a given message with enable and cancel buttons. Enable starts the
 * system's add-device-admin screen for deviceAdminReceiver, then calls the optional listener. The
 * message lives in the fragment arguments, but the listener is a plain field.
 */
package com.melnovio.netmaster.app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.service.deviceAdminReceiver;

/**
 * Explains the device admin; confirming asks the system to enable it.
 */
public class DeviceAdminHintDialog extends DialogFragment
{
    private DialogInterface.OnClickListener listener;

    /**
     * The no-argument constructor is needed when the framework recreates the fragment.
     */
    public DeviceAdminHintDialog()
    {
    }

    /**
     * The message goes into the arguments so it survives recreation. The listener does not, so a
     * recreated dialog has it null.
     */
    public DeviceAdminHintDialog(String message, DialogInterface.OnClickListener listener)
    {
        Bundle args = new Bundle();
        args.putString("message", message);
        setArguments(args);
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(getActivity()).setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.main_enable, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Opens the system screen where the user accepts or declines the admin for
                        // this receiver.
                        startActivity(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN).putExtra(
                                DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                                new ComponentName(getActivity(), deviceAdminReceiver.class)));
                        // Null after recreation or when no listener was given.
                        if (listener != null)
                        {
                            // Runs right after the screen is launched, before the user's choice
                            // there is known.
                            listener.onClick(dialog, which);
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).create();
    }
}
