/*
 * Thin static wrapper that returns the PackageManager's list for the given flags, e.g.
 * GET_PERMISSIONS.
 */
package com.melnovio.netmaster.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

/**
 * Installed packages, with the PackageManager flags given.
 */
public class PackageQuery {

    public static List<PackageInfo> getInstalledPackages(Context context, int flags) {
        return context.getPackageManager().getInstalledPackages(flags);
    }
}
