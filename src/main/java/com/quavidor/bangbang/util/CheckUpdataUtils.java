/*
 * Reads the installed app's version name, decides whether a version string from the network is no
 * newer than it, and starts AppUpgradeService with a download URL. isLatestVersion picks one of
 * four comparisons by whether each side is a beta, then hands the numeric parts to compareVersion.
 */
package com.quavidor.bangbang.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.quavidor.lib.service.AppUpgradeService;

public class CheckUpdataUtils {

    /**
     * Returns an empty string when the package is not found, and that empty string then counts as
     * a release version in isLatestVersion.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns -1, 0 or 1, and a missing part counts as 0, so 1.2 and 1.2.0 compare equal; every
     * part must parse as an int.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? Integer.parseInt(pa[i]) : 0;
            int y = i < pb.length ? Integer.parseInt(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }
    
    /**
     * 检查版本 是否是最新版本
     * @param getVersion 网络获取到的最新版本
     */
    public static boolean isLatestVersion(Context context,String getVersion) {

        // Versions are compared part by part as integers, so 1.2.3 against 1.2.4 gives 3 < 4 and
        // the result is false. A trailing a marks a beta, and only the part before _ is
        // compared.
        boolean flag = false;
        
        String nativeVersion = CheckUpdataUtils.getVersionName(context);

        boolean isBeta = nativeVersion.endsWith("a");
        boolean getIsBeta = getVersion.endsWith("a");

        if (isBeta && getIsBeta) {
            String[] nativeDateArr = nativeVersion.split("_");
            String[] getDateArr = getVersion.split("_");

            // Equal base versions count as latest, e.g. 2.0_3a against 2.0_1a compares 2.0 with
            // 2.0 and gives true.
            if (compareVersion(getDateArr[0], nativeDateArr[0]) <= 0) {
                flag = true;
            }
        } else if (!isBeta && !getIsBeta) {// 都是release版本
            if (compareVersion(getVersion, nativeVersion) <= 0) {
                flag = true;
            }
        } else if (isBeta && !getIsBeta) {// 本地是test版本 getVersion是release版本

            String[] nativeDateArr = nativeVersion.split("_");
            // Here the release must be strictly lower to count as latest, so release 1.2 against
            // installed 1.2_xa compares 1.2 with 1.2 and gives false.
            if (compareVersion(getVersion, nativeDateArr[0]) < 0) {
                flag = true;
            }

        } else if (!isBeta && getIsBeta) {// 本地是release版本 getVersion是test版本
            String[] getDateArr = getVersion.split("_");
            if (compareVersion(getDateArr[0], nativeVersion) <= 0) {
                flag = true;
            }
        } else {
            flag = true;
        }

        return flag;
    }
    
    /**
     * Passes the URL as the downloadUrl extra and returns as soon as the service start is
     * requested.
     */
    public static void update(Context context,String downloadUrl){
		Intent intent = new Intent(context, AppUpgradeService.class);
		intent.putExtra("downloadUrl", downloadUrl);
		context.startService(intent);
    }
    
}
