package com.calbevel.workassure.ir.framework.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.calbevel.workassure.ir.DebugFlags;
import com.calbevel.workassure.ir.framework.ContextHolder;

/**
 * Short toasts and facts about the installed app and the device. All members are static.
 */
public final class Toaster {

    private Toaster() {
    }

    /**
     * Shows the message as a short toast.
     */
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The versionName of the installed package, or "" when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same as getAppVersion, read through the ContextHolder context. Logger calls this while its
     * class initializes, so it never throws: "" when no context is set yet.
     */
    public static String getVersionName() {
        Context context = ContextHolder.INSTANCE.getContext();
        return context == null ? "" : getAppVersion(context);
    }

    /**
     * The application label followed by its version, e.g. "WorkAssure 1.0".
     */
    public static String getAppTitle() {
        Context context = ContextHolder.INSTANCE.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()) + " " + getAppVersion(context);
    }

    /**
     * Import overwrites the app's files with the external copy, so it is offered only in a debug
     * build (DebugFlags.DEBUG). Export is always offered.
     */
    public static boolean isImportAllowed() {
        return DebugFlags.DEBUG;
    }

    /**
     * True on an emulator image, judged from the Build properties.
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * Settings.Secure.ANDROID_ID of the device, read through the ContextHolder context.
     */
    public static String getAndroidId() {
        Context context = ContextHolder.INSTANCE.getContext();
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
