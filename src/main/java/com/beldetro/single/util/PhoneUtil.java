/*
 * Static phone helpers: starting a call, reading this package's version, checking one permission
 * and testing whether text parses as a float.
 */
package com.beldetro.single.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

/**
 * 手机相关工具：拨号、版本号、权限检查、数字校验
 */
public class PhoneUtil {

    /**
     * ACTION_CALL dials at once without showing the dialer, so the CALL_PHONE permission has to be
     * granted before calling this; notPermission can check it.
     */
    public static void callPhone(Context context, String tel) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
        context.startActivity(intent);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only through the checked exception; the caller then gets 0, and
            // getVersionName returns an empty string the same way.
            e.printStackTrace();
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Any text that Float.parseFloat accepts passes, such as " 1.5 ", "1e3" or "NaN". A null
     * argument throws NullPointerException, which this method does not catch.
     */
    public static boolean isFloat(String str) {
        try {
            Float.parseFloat(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 未授予该权限时返回 true
     */
    public static boolean notPermission(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }
}
