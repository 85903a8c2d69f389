/*
 * onStartCommand shows a progress notification and then downloads on a worker thread. Every
 * notification change is posted to the main-thread Handler, so the RemoteViews and the builder are
 * touched only there. Whether the download succeeds or fails, the final state is shown and the
 * service stops itself; START_NOT_STICKY means a killed download is not restarted.
 */
package com.vallavex.hangjia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.vallavex.hangjia.model.ApkUpdateInfo;
import com.vallavex.hangjia.util.ApplicationEx;
import com.welnetro.hangjia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads the apk that AppConnect put into ApkUpdateInfo into ApkUpdateInfo.downloadDir under
 * the app's SD folder (or under the app's files when there is no SD card), showing the progress
 * in a notification. When done, the notification opens the installer.
 */
public class UpdateService extends Service {

    /**
     * A fixed id, so every notify call replaces the same notification instead of adding a new one.
     */
    private static final int NOTIFICATION_ID = 0x75706474;

    private NotificationManager notificationManager;
    private Notification.Builder builder;
    private RemoteViews contentView;
    private Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String downloadURL = ApkUpdateInfo.downloadURL;
        // The URL and the file are captured now, so the worker thread uses the values read at
        // start even if the ApkUpdateInfo fields are reassigned later.
        final File apkFile = new File(getDownloadDir(), ApkUpdateInfo.appName + "_" + ApkUpdateInfo.serverVersionName + ".apk");

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        contentView = new RemoteViews(getPackageName(), R.layout.umeng_download_notification);
        contentView.setImageViewResource(R.id.appIcon, R.drawable.icon);
        contentView.setTextViewText(R.id.title, ApkUpdateInfo.appName + " " + ApkUpdateInfo.serverVersionName);
        contentView.setTextViewText(R.id.description, "正在下载");
        contentView.setTextViewText(R.id.progress_text, "0%");
        contentView.setProgressBar(R.id.progress_bar, 100, 0, false);
        builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setTicker("开始下载" + ApkUpdateInfo.appName)
                .setContent(contentView)
                .setOngoing(true);
        // The same builder and contentView are reused by updateProgress and showResult, which
        // renotify under this id.
        notificationManager.notify(NOTIFICATION_ID, builder.getNotification());

        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = download(downloadURL, apkFile);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResult(ok, apkFile);
                        stopSelf();
                    }
                });
            }
        }).start();
        return START_NOT_STICKY;
    }

    private File getDownloadDir() {
        File dir;
        // With external storage mounted, appSDDataRootDir, the package name and downloadDir are
        // joined as plain strings under the storage root, so those strings must carry their own
        // separators.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.appSDDataRootDir)
                    + getPackageName() + ApkUpdateInfo.downloadDir);
        } else {
            dir = new File(getFilesDir(), ApkUpdateInfo.downloadDir);
        }
        // The result is ignored; if the folder cannot be made, opening the FileOutputStream throws
        // and download reports failure.
        dir.mkdirs();
        return dir;
    }

    private boolean download(String url, File apkFile) {
        try {
            ApplicationEx app = (ApplicationEx) getApplicationContext();
            HttpResponse httpResponse = app.getHttpClient().execute(new HttpGet(url));
            HttpEntity entity = httpResponse.getEntity();
            // A reply other than 200 is drained so the shared client can release the connection,
            // and no file is created.
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                entity.consumeContent();
                return false;
            }
            // getContentLength returns -1 when the length is unknown; then no progress is posted
            // and the bar stays at 0% until the end.
            long total = entity.getContentLength();
            InputStream in = entity.getContent();
            FileOutputStream out = new FileOutputStream(apkFile);
            try {
                byte[] buffer = new byte[4096];
                long done = 0;
                int lastPercent = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // Computed as a long before the int cast, so large files do not overflow:
                        // 1,500,000 of 3,000,000 bytes gives 50.
                        final int percent = (int) (done * 100 / total);
                        // Posts only when the whole percent changes, about 100 posts at most,
                        // instead of one per 4096-byte read.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateProgress(percent);
                                }
                            });
                        }
                    }
                }
            } finally {
                // Reached even when a read or write throws; the exception then goes to the catch
                // below.
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            Log.e(UpdateService.class.getName(), String.valueOf(e.getMessage()), e);
            // The partial file is removed so no truncated apk is left to install.
            apkFile.delete();
            return false;
        }
    }

    private void updateProgress(int percent) {
        contentView.setTextViewText(R.id.progress_text, percent + "%");
        contentView.setProgressBar(R.id.progress_bar, 100, percent, false);
        notificationManager.notify(NOTIFICATION_ID, builder.getNotification());
    }

    private void showResult(boolean ok, File apkFile) {
        // In both cases the notification is no longer ongoing, so the user can dismiss it.
        builder.setOngoing(false).setAutoCancel(true);
        if (ok) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            // Points the installer at the downloaded file through a file Uri with the apk MIME
            // type, in a new task because it is launched from the notification and not from an
            // activity.
            installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contentView.setTextViewText(R.id.description, "下载完成，点击安装");
            contentView.setTextViewText(R.id.progress_text, "100%");
            contentView.setProgressBar(R.id.progress_bar, 100, 100, false);
            // Only a successful download gets a tap action; on failure the notification shows the
            // failure text and opens nothing.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, installIntent, PendingIntent.FLAG_IMMUTABLE));
        } else {
            contentView.setTextViewText(R.id.description, "下载失败");
        }
        notificationManager.notify(NOTIFICATION_ID, builder.getNotification());
    }

}
