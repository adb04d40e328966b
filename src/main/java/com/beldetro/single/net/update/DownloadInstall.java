/*
 * DownloadCallback that shows a non-cancelable progress dialog during the download and installs
 * the APK through a FileProvider URI when it succeeds. Every callback posts to a main-looper
 * Handler, so progressDialog is only touched on the main thread and the callbacks act in the order
 * they were posted. onDownloadPreare creates the dialog, progress updates change it, and cancel or
 * completion dismisses it. Any update that arrives after that finds the field null and does
 * nothing.
 */
package com.beldetro.single.net.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

/**
 * Shows the APK download in a progress dialog and, once it is complete, hands the file to the
 * installer. The callbacks may come from the download thread, so all work is posted to the main
 * thread.
 */
public class DownloadInstall implements DownloadCallback {

    /**
     * Must match the authority of the FileProvider declared for the app, or getUriForFile throws
     * IllegalArgumentException.
     */
    private static final String AUTHORITY = "com.beldetro.single.fileProvider";

    private final Context context;
    private final String apkPath;
    private final String versionName;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null before onDownloadPreare's post has run and after dismiss.
     */
    private ProgressDialog progressDialog;

    public DownloadInstall(Context context, String apkPath, String versionName, int versionCode) {
        this.context = context;
        this.apkPath = apkPath;
        this.versionName = versionName;
    }

    @Override
    public void onDownloadPreare() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setTitle("正在下载新版本 " + versionName);
                // Progress values are read against a maximum of 100, so 50 fills half the bar.
                progressDialog.setMax(100);
                // Not cancelable, so the user cannot close the dialog while the download is
                // running.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    @Override
    public void onChangeProgress(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A progress post that runs before the dialog exists or after it is dismissed is
                // dropped.
                if (progressDialog != null) {
                    progressDialog.setProgress(progress);
                }
            }
        });
    }

    @Override
    public boolean onCancel() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
        // Returns true at once, while the dismiss itself happens later on the main thread.
        return true;
    }

    @Override
    public void onCompleted(final boolean success, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Dismissed first, so the dialog is gone whether the installer starts or the error
                // toast shows.
                dismiss();
                if (success) {
                    install();
                } else {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so later progress posts see null.
        progressDialog = null;
    }

    private void install() {
        File apk = new File(apkPath);
        // Uses the application context, which can only start an activity with
        // FLAG_ACTIVITY_NEW_TASK.
        Context app = context.getApplicationContext();
        Uri uri = FileProvider.getUriForFile(app, AUTHORITY, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the installer open the content URI. A content URI is used because
        // Android 7 and later reject file URIs passed in intents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        app.startActivity(intent);
    }
}
