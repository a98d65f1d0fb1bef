package com.quavidor.bangbang.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.quavidor.lib.service.AppUpgradeService;

public class CheckUpdataUtils {

    /**
     * Returns the installed versionName, or an empty string if the package lookup fails.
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
     * 检查版本 是否是最新版本
     * @param getVersion 网络获取到的最新版本
     */
    public static boolean isLatestVersion(Context context,String getVersion) {

        // Dots are stripped and the digits compared as integers, so 1.2.3 against 1.2.4 gives 123
        // < 124 and the result is false. A trailing a marks a beta, and only the part before _ is
        // compared.
        boolean flag = false;
        
        String nativeVersion = CheckUpdataUtils.getVersionName(context)
                .replace(".", "");
        String getV = getVersion.replace(".", "");

        boolean isBeta = nativeVersion.endsWith("a");
        boolean getIsBeta = getV.endsWith("a");

        if (isBeta && getIsBeta) {
            String[] nativeDateArr = nativeVersion.split("_");
            String[] getDateArr = getV.split("_");

            int nativeDate = Integer.parseInt(nativeDateArr[0]);
            int getDate = Integer.parseInt(getDateArr[0]);

            if (getDate <= nativeDate) {
                flag = true;
            }
        } else if (!isBeta && !getIsBeta) {// 都是release版本
            int nativeRelease = Integer.parseInt(nativeVersion);
            int getRelease = Integer.parseInt(getV);
            if (getRelease <= nativeRelease) {
                flag = true;
            }
        } else if (isBeta && !getIsBeta) {// 本地是test版本 getVersion是release版本

            String[] nativeDateArr = nativeVersion.split("_");
            int nativeDate = Integer.parseInt(nativeDateArr[0]);
            int getRelease = Integer.parseInt(getV);
            // Strict less-than here: a release whose number equals the beta's still counts as
            // newer than the local beta.
            if (getRelease < nativeDate) {
                flag = true;
            }

        } else if (!isBeta && getIsBeta) {// 本地是release版本 getVersion是test版本
            String[] getDateArr = getV.split("_");
            int nativeRelease = Integer.parseInt(nativeVersion);
            int getDate = Integer.parseInt(getDateArr[0]);
            if (getDate <= nativeRelease) {
                flag = true;
            }
        } else {
            flag = true;
        }

        return flag;
    }
    
    public static void update(Context context,String downloadUrl){
		Intent intent = new Intent(context, AppUpgradeService.class);
		// The download address is passed to AppUpgradeService under the downloadUrl extra.
		intent.putExtra("downloadUrl", downloadUrl);
		context.startService(intent);
    }
    
}
