/*
 * Answers questions about the installed app, the device and the network by asking system services
 * through the application singleton, so most callers need no Context. Version facts share one
 * package lookup, and the two network answers share one active-network lookup. Failed lookups turn
 * into false, 0 or an empty string, except a missing own package, which throws.
 */
package com.jalsatia.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.jalsatia.JalsaTiaApplication;

import java.io.File;

/**
 * Device, network and package facts, read through the application context.
 */
public class AndroidUtils {

    /**
     * Looks up this app's own package with no extra flags; NameNotFoundException is turned into an
     * unchecked IllegalStateException, so callers never get a null PackageInfo.
     */
    private static PackageInfo getPackageInfo() {
        JalsaTiaApplication app = JalsaTiaApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    public static String getDeviceModelName() {
        return Build.MODEL;
    }

    /**
     * Installation is tested by asking for the package's info: found gives true,
     * NameNotFoundException gives false.
     */
    public static boolean checkAppInstalled(String packageName) {
        try {
            JalsaTiaApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) JalsaTiaApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager gives null here, which both callers read as no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    /**
     * 0 no network, 1 Wi-Fi, 2 mobile data (or any other connection).
     */
    public static int getNetworkType() {
        NetworkInfo info = getActiveNetwork();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Only TYPE_WIFI gives 1; mobile, ethernet or any other connected type gives 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * The phone's own number where the system knows it, else an empty string.
     */
    public static String getPhoneNO() {
        // Any exception is swallowed into an empty string, such as a SecurityException without the
        // phone-state permission, or a NullPointerException from a null manager.
        try {
            TelephonyManager manager = (TelephonyManager) JalsaTiaApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            String number = manager.getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isMIUI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void setVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A device without a vibrator service is skipped silently; otherwise it buzzes once for
        // 300 ms.
        if (vibrator != null) {
            vibrator.vibrate(300);
        }
    }

    /**
     * Hands the downloaded APK to the system's package installer.
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, start the
        // installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
