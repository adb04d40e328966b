/*
 * Presents an available update taken from the "apk_info" extra and lets the user download and
 * install it. Tapping start sets DownloadState to 2 and runs an FTP download on a background
 * thread. The progress listener reports through mHandler, whose messages update the button on the
 * UI thread. Reaching 100 marks the file installable and opens the package installer, while a
 * failure resets the state so the button can start again. Cancel, shown only for optional updates,
 * closes the FTP connection, sets result 100 and finishes.
 */
package com.beldetro.single.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.net.ftp.FTP;
import com.beldetro.single.net.update.ApkInfo;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.Constant;
import com.beldetro.single.util.ToastUtil;
import com.beldetro.single.view.AnimDownloadProgressButton;

import java.io.File;

/**
 * 升级界面
 */
public class UpgradeActivity extends BaseActivity {
    /**
     * 升级标题
     */
    private TextView title;
    /**
     * 升级内容
     */
    private TextView content;

    private TextView cancel;
    private AnimDownloadProgressButton start;
    private String apkPath;
    // 0/4/5: 待下载, 1: 可安装, 2: 下载中, 3: 暂停
    private int DownloadState = 0;
    private ApkInfo upgradeInfo;
    private FTP ftp;
    /**
     * 是否开始下载
     */
    private boolean isOk = false;

    /**
     * Called on the download thread, and also directly from the catch in downloadApk. Progress is
     * posted as message 1000 before the completion check, so the final 100 is still drawn; once
     * the state is 1, later calls post no progress.
     */
    FTP.DownLoadProgressListener downLoadProgressListener = new FTP.DownLoadProgressListener() {
        @Override
        public void onDownLoadProgress(String currentStep, long downProcess, File file) {
            AppLog.d("downProcess: " + downProcess);
            if (DownloadState != 1) mHandler.sendMessage(mHandler.obtainMessage(1000, (int) downProcess));
            // In state 1, updateBtn only sends message 1200, so no view is touched from this
            // thread; message 1001 then opens the installer.
            if (downProcess >= 100) {
                DownloadState = 1;
                updateBtn();
                mHandler.sendMessage(mHandler.obtainMessage(1001));
            } else if (WelcomeActivity.isDownloadFailure(currentStep)) {
                DownloadState = 0; // 下载失败：可重新下载
                mHandler.sendEmptyMessage(1201);
            }
        }
    };
    private int progress = 0;
    /**
     * Created with the activity on the UI thread, so handleMessage runs there. Codes: 1000
     * progress, 1001 install, 1002 close FTP, 1200 show install text, 1201 download failed.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                progress = (Integer) msg.obj;
                start.setState(AnimDownloadProgressButton.DOWNLOADING);
                start.setProgressText("下载中", progress);
            } else if (msg.what == 1001) {
                updateApk();
            } else if (msg.what == 1002) {
                // Connection teardown runs on a new thread, off the UI thread. ftp is null if no
                // download was ever started.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (ftp != null) {
                            ftp.closeConnect();
                        }
                    }
                }).start();
            } else if (msg.what == 1200) {
                start.setState(AnimDownloadProgressButton.NORMAL);
                start.setCurrentText("安装");
            } else if (msg.what == 1201) {
                start.setState(AnimDownloadProgressButton.NORMAL);
                updateBtn();
                ToastUtil.showToast(UpgradeActivity.this, WelcomeActivity.FTP_DOWN_FAIL);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches do not dismiss the window; with the back key also consumed, closing is
        // left to the buttons.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_upgrade);

        title = getView(R.id.version_title);
        content = getView(R.id.upgrade_feature);
        cancel = getView(R.id.cancel);
        start = getView(R.id.start);

        // The starting intent must carry an ApkInfo under "apk_info"; without extras this line
        // throws.
        upgradeInfo = (ApkInfo) getIntent().getExtras().getSerializable("apk_info");

        if (upgradeInfo.getIsForceUpdate() == 1) { //强制更新
            cancel.setVisibility(View.GONE);
        } else {
            // For an optional update, the start button gets a top margin of 55 (setMargins takes
            // pixels) and cancel is shown.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) start.getLayoutParams();
            params.setMargins(0, 55, 0, 0);
            start.setLayoutParams(params);
            cancel.setVisibility(View.VISIBLE);
        }

        title.setText(upgradeInfo.getVersionName());
        // Each "$" in the description becomes a line break, e.g. "a$b" shows as two lines.
        content.setText(upgradeInfo.getDescription().replace("$", "\n"));

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // States 0, 4 and 5 start a download; 2 and 3 ignore the tap, so a running
                // download is not started twice; 1 installs the finished file.
                switch (DownloadState) {
                    case 0:
                    case 4:
                    case 5:
                        DownloadState = 2;
                        downloadApk();
                        break;
                    case 3:
                        break;
                    case 2:
                        break;
                    case 1:
                        updateApk();
                        break;
                    default:
                        break;
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHandler.sendEmptyMessage(1002);
                setResult(100);
                finish();
            }
        });

    }

    private void downloadApk() {
        // The file name is built from the version name and placed under
        // Constant.PaymentKey.APPDIR; both install paths read apkPath.
        String fileName = "KYSingle-" + upgradeInfo.getVersionName() + ".apk";
        isOk = true;
        apkPath = Constant.PaymentKey.APPDIR + File.separator + fileName;
        new Thread() {
            @Override
            public void run() {
                //开启子线程下载apk任务
                try {
                    // The new FTP instance goes into the shared field so that message 1002 can
                    // close it from another thread.
                    ftp = new FTP();
                    String appServerPath = upgradeInfo.getAppVersionUrl();
                    ftp.downloadSingleFile(appServerPath, Constant.PaymentKey.APPDIR, fileName, downLoadProgressListener);
                } catch (Exception e) {
                    AppLog.e("FTP Exception: " + e.toString());
                    e.printStackTrace();
                    // Any exception is reported as WelcomeActivity.FTP_DOWN_FAIL with progress 0.
                    // That posts progress 0, then, being below 100, reaches the listener's
                    // isDownloadFailure branch.
                    downLoadProgressListener.onDownLoadProgress(WelcomeActivity.FTP_DOWN_FAIL, 0, null);
                }
                super.run();
            }
        }.start();
    }

    private void updateApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(UpgradeActivity.this, "com.beldetro.single.fileProvider", new File(apkPath));
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            installApk();
        }
    }

    /**
     * Used below Android 7 with a plain file Uri; if the APK is missing, nothing happens.
     */
    private void installApk() {
        File file = new File(apkPath);
        if (!file.exists()) {
            return;
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // 执行意图进行安装
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        // Re-syncs the button with DownloadState each time the screen returns to the foreground.
        updateBtn();
        super.onResume();
    }

    /**
     * 刷新按钮
     */
    public void updateBtn() {
        // Maps the state to button text. State 1 goes through message 1200, so the install label
        // is set on the UI thread even when this is called from the download thread.
        switch (DownloadState) {
            case 0:
            case 4:
            case 5:
                start.setCurrentText("立即体验");
                break;
            case 3:
                start.setCurrentText("继续下载");
                break;
            case 2:
                start.setState(AnimDownloadProgressButton.DOWNLOADING);
                start.setCurrentText("暂停");
                break;
            case 1:
                mHandler.sendEmptyMessage(1200);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so when cancel is hidden for a forced update the back key cannot leave
        // this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//屏蔽Back返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The unchecked cast takes its type from the assignment target, so callers need no cast, and a
     * mismatched view fails with ClassCastException at the assignment.
     */
    public <T extends View> T getView(int viewId) {
        return (T) findViewById(viewId);
    }
}
