/*
 * All fields are static, so one update's details are shared across the whole process: whatever is
 * set before UpdateService starts decides what it downloads and how it names the file.
 */
package com.vallavex.hangjia.model;

import android.content.Intent;

/**
 * The update found by AppConnect: where to fetch the new apk, its package and version, the
 * app name, the download folder and the Intent that starts the update service.
 */
public class ApkUpdateInfo {
    public static String downloadURL;
    public static String packageName;
    public static String serverVersionName;
    public static String appName;
    public static String downloadDir;
    public static Intent updateIntent;
}
