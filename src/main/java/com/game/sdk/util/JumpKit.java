/*
 * Routes SDK navigation to one of three targets: the buff app launched by its package name, a page
 * opened in FloatWebActivity, or an intent parsed from a URI. jump picks the target from linkType.
 * Types 2, 3 and 4 add a fixed portal host in front of a relative url and are skipped when
 * activity is null. Type 6 opens url unchanged, and type 5 goes through jumpBuffWithScheme, which
 * checks that buff is installed before jumpAppWithScheme starts the intent. Any other linkType
 * does nothing.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.game.sdk.ui.mainUI.FloatWebActivity;

import java.util.List;

public class JumpKit {
    public static void openBuffApp(Context context){
        PackageManager pm = context.getPackageManager();
        // Launches only after the package scan finds buff; otherwise the user sees a toast instead
        // of a failed start.
        if(isBuffAvailable(context)){
            Intent intent = pm.getLaunchIntentForPackage(Constants.BUFF_PACKAGE_NAME);
            context.startActivity(intent);
        }else {
            DialogUtil.toast(context,"没有安装buff应用app");
        }
    }
    /**
     * Scans the full installed-package list one entry at a time and compares package names
     * exactly. A null list is treated as not installed.
     */
    public static boolean isBuffAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals(Constants.BUFF_PACKAGE_NAME)) {
                    return true;
                }
            }
        }
        return false;
    }
    public static void jump(Activity activity, int linkType, String url){
        switch (linkType){
            case 2:
            case 3:
            case 4:
                if(activity!=null){

                    FloatWebActivity.Settings settings = FloatWebActivity.Settings.create().isCenter("false");
                    FloatWebActivity.jump(activity,"https://portal.example"+url,settings,true);
                }
                break;
            // Unlike types 2 to 4, url is used as given with no host prefix, and activity is not
            // checked here.
            case 6:
                FloatWebActivity.Settings settings = FloatWebActivity.Settings.create().orientation("s");
                FloatWebActivity.jump(activity,url,settings,false);
                break;
            case 5:
                jumpBuffWithScheme(activity,url);
                break;
        }
    }
    /**
     * 跳通用链接
     */
    public static void jumpBuffWithScheme (Activity activity,String uri) {
        // When buff is not installed this returns silently, with no toast as openBuffApp shows.
        if(isBuffAvailable(activity)){
            jumpAppWithScheme(activity,uri);
        }
    }
    public static void jumpAppWithScheme(Activity activity, String uri){
        if (activity != null) {
            try {
                Intent intent = Intent.parseUri(uri,
                        Intent.URI_INTENT_SCHEME);
                // The BROWSABLE category plus a cleared component and selector mean the parsed URI
                // cannot force a specific component and resolves only to activities that accept
                // browsable links.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
