/*
 * Queries the package manager about installed apps: whether a package exists, and where its APK
 * file lives on disk. Both methods swallow lookup failures and report them as false or null.
 */
package com.cyletix.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ApkUtils {

	/**
	 * @return boolean true | false true is installed ,else not installed
	 */
	public static boolean isInstalled(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		boolean isInstalled = true;
		// Any exception from the lookup, not only a missing package, leaves the result false.
		try {
			packageManager.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			e.printStackTrace();
			isInstalled = false;
		}

		return isInstalled;
	}

	public static String getSourceApkPath(Context context, String pkgName) {
		if (TextUtils.isEmpty(pkgName))
			return null;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(pkgName, 0);
			return appInfo.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
