/*
 * Stand-in for the MAH Android Updater library, which no registry serves: the members the app
 * calls. init reads the update JSON at the given url (string fields version_code_min,
 * version_code_current, uri_current, update_info, is_run_mode) and asks the user to update when
 * the app's version code is below the minimum (no way to skip) or below the current one.
 */
package com.mobapphome.mahandroidupdater.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public final class MAHUpdaterController {

    private static AlertDialog dialog;
    private static Activity activity;

    private MAHUpdaterController() {
    }

    public static void init(final Activity context, final String url) {
        activity = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject info;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        info = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == context && !context.isFinishing()) show(context, info);
                    }
                });
            }
        }).start();
    }

    public static void end() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
        activity = null;
    }

    /**
     * 2 when the app must update, 1 when an update is offered, 0 when it is current.
     */
    public static int decide(int versionCode, JSONObject info) {
        if (!"true".equalsIgnoreCase(info.optString("is_run_mode", "true"))) return 0;
        if (versionCode < parse(info.optString("version_code_min"))) return 2;
        if (versionCode < parse(info.optString("version_code_current"))) return 1;
        return 0;
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void show(final Activity context, final JSONObject info) {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        final int decision = decide(versionCode, info);
        if (decision == 0) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(info.optString("name", "Update"))
                .setMessage(info.optString("update_info"))
                .setCancelable(decision == 1)
                .setPositiveButton("Update", (d, which) -> {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.optString("uri_current"))));
                    if (decision == 2) context.finish();
                });
        if (decision == 1) builder.setNegativeButton("Later", (d, which) -> d.dismiss());
        dialog = builder.show();
    }
}
