/*
 * Says whether a package is installed by asking PackageManager for its info; NameNotFoundException
 * means it is absent.
 */
package com.ke51.selservice.utlis;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {
    public static boolean isAppExist(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
