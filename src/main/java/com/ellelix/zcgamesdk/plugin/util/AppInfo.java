/*
 * Static helpers that read the host app's icon, label, requested permissions, first signature and
 * version details from PackageManager. Each public method first resolves the package name through
 * getPackageName, then queries PackageManager for that name. On NameNotFoundException it prints
 * the stack trace and returns its initial value: null, or 0 for the version code.
 */
package com.ellelix.zcgamesdk.plugin.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;

/**
 * Package Name:com.ellelix.zcgamesdk.plugin.util
 * Class Description: AppInfo
 */
public class AppInfo {

	/**
	 * 得到程序Icon
	 * 
	 * @param context
	 * @return 程序Icon
	 */
	public static Drawable getAppIcon(Context context) {
		Drawable drawable = null;
		try {
			String packageName = getPackageName(context);
			PackageManager pm = context.getPackageManager();
			// Flags 0 requests only the basic ApplicationInfo, which is enough for loadIcon and
			// loadLabel.
			drawable = pm.getApplicationInfo(packageName, 0).loadIcon(pm);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return drawable;
	}

	/**
	 * 得到程序名称
	 * 
	 * @param context
	 * @return 程序名称
	 */
	public static String getAppName(Context context) {
		String name = null;
		try {
			String packageName = getPackageName(context);
			PackageManager pm = context.getPackageManager();
			name = pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * 获得程序所有的权限
	 * 
	 * @param context
	 * @return 权限数组
	 */
	public static String[] getAppPremission(Context context) {
		String[] permission = null;
		try {
			String packageName = getPackageName(context);
			PackageManager pm = context.getPackageManager();
			// GET_PERMISSIONS is needed for requestedPermissions to be filled; the array lists
			// what the manifest requests, not what was granted.
			PackageInfo pack = pm.getPackageInfo(packageName,
					PackageManager.GET_PERMISSIONS);
			permission = pack.requestedPermissions;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return permission;
	}

	/**
	 * 获得程序签名
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppSignature(Context context) {
		String signature = null;
		try {
			String packageName = getPackageName(context);
			PackageManager pm = context.getPackageManager();
			PackageInfo pack = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			// Only the first entry of signatures is encoded, as text via toCharsString.
			signature = pack.signatures[0].toCharsString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return signature;
	}

	/**
	 * 获取当前程序的版本号
	 */
	public static int getAppVersionCode(Context context) {
		int version = 0;
		try {
			String packageName = getPackageName(context);
			PackageManager pm = context.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(packageName, 0);
			// versionCode is the integer build number, separate from the display name returned by
			// getAppVersionName.
			version = pinfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 获取当前程序的版本名称
	 */
	public static String getAppVersionName(Context context) {
		String versionName = null;
		try {
			String packageName = getPackageName(context);
			PackageManager pm = context.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(packageName, 0);
			versionName = pinfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	/**
	 * 获取包名
	 * @param context
	 * @return
     */
	private static String getPackageName(Context context){
		// Looks up the PackageInfo for context.getPackageName() and returns its packageName field;
		// null is returned if the lookup fails.
		String packageName = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			packageName = info.packageName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return  packageName;
	}
}
