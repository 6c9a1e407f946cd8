package com.melnovio.netmaster.app.service;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device admin (policies in res/xml/device_admin_policies.xml).
 */
public class deviceAdminReceiver extends DeviceAdminReceiver
{
}
