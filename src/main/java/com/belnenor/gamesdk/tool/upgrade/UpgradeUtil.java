/*
 * Singleton that reads the running app's versionName from its own package info. It returns an
 * empty string if the package lookup fails.
 */
package com.belnenor.gamesdk.tool.upgrade;

import android.content.Context;
import android.content.pm.PackageManager;

public class UpgradeUtil {
    private static final UpgradeUtil instance = new UpgradeUtil();

    public static UpgradeUtil getInstance() {
        return instance;
    }

    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            return "";
        }
    }
}
