/*
 * Reads this app's own package information and compares dotted version strings segment by segment
 * as integers.
 */
package com.miriria.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageInfoUtils {

    /**
     * Returns null when the lookup throws, so callers must check for null.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 按点分隔的数字比较版本号，a小于b返回-1，相等返回0，大于返回1
     */
    public static int compareVersion(String a, String b) {
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        // A missing segment counts as 0, so "1.2" equals "1.2.0". "1.10" is greater than "1.9"
        // because 10 > 9 as integers. A non-numeric segment throws NumberFormatException.
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int x = i < as.length ? Integer.parseInt(as[i].trim()) : 0;
            int y = i < bs.length ? Integer.parseInt(bs[i].trim()) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }
}
