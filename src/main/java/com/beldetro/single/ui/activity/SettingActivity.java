/*
 * Settings screen for the signed-in user. Row taps open other screens, start an update check or
 * log out, and a checkbox stores the "music_on_off" preference. roleCheckItem hides the printing
 * row for normal users and tourists. Logout calls the server and then clears the stored account in
 * exit, whatever the outcome. The update check compares the server's version code with the
 * installed one. Once the user accepts, the APK is downloaded over FTP on a background thread, and
 * downLoadProgressListener feeds the progress to a DownloadInstall. The fields isOk, ftp and
 * downCallback are shared between the dialog, that thread and the listener.
 */
package com.beldetro.single.ui.activity;

import android.app.SharedElementCallback;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.widgets.Dialog;
import com.google.gson.Gson;
import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.base.ViewManager;
import com.beldetro.single.net.ftp.FTP;
import com.beldetro.single.net.update.ApkInfo;
import com.beldetro.single.net.update.DownloadCallback;
import com.beldetro.single.net.update.DownloadInstall;
import com.beldetro.single.net.update.IntentUtil;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.printer.ui.ActivitySearchBT;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.Constant;
import com.beldetro.single.util.PhoneUtil;
import com.beldetro.single.util.ProgressDialogUtil;
import com.beldetro.single.util.SharedPreferencesUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {
    /**
     * Set only when the user accepts an update. Until then it is null, so progress reports are
     * only logged.
     */
    private DownloadCallback downCallback;
    /**
     * Becomes true when the accept button starts a download. For an optional update, the dismiss
     * listener acts only while this is still false.
     */
    private boolean isOk = false;//是否已开始下载
    /**
     * Created inside the download thread, so it may still be null when the dismiss listener or the
     * progress listener check it.
     */
    private FTP ftp;//文件下载
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_back:
                    finish();
                    break;
                case R.id.information_layout://个人信息
                    startActivity(new Intent(SettingActivity.this, PersonInfoActivity.class));
                    break;
                case R.id.print_layout://蓝牙打印
                    startActivity(new Intent(SettingActivity.this, ActivitySearchBT.class));
                    break;
                case R.id.version_layout://版本信息
                    checkDownload();
                    break;
                case R.id.about_layout://关于
                    startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                    break;
                case R.id.exit_layout://退出登录
                    logout();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, so it precedes super.onCreate
        // and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        initUIAndAction();
        // Runs after the layout is inflated, because it hides a view found by id.
        roleCheckItem();
    }

    @Override
    public void setExitSharedElementCallback(SharedElementCallback callback) {
        super.setExitSharedElementCallback(callback);
    }

    /**
     * 初始化控件与事件
     */
    private void initUIAndAction() {
        TextView versionName = (TextView) findViewById(R.id.version_name);
        versionName.setText(PhoneUtil.getVersionName(this));

        findViewById(R.id.information_layout).setOnClickListener(clickListener);
        findViewById(R.id.address_layout).setOnClickListener(clickListener);
        findViewById(R.id.print_layout).setOnClickListener(clickListener);
        findViewById(R.id.sound_layout).setOnClickListener(clickListener);
        findViewById(R.id.version_layout).setOnClickListener(clickListener);
        findViewById(R.id.law_layout).setOnClickListener(clickListener);
        findViewById(R.id.about_layout).setOnClickListener(clickListener);
        findViewById(R.id.exit_layout).setOnClickListener(clickListener);
        findViewById(R.id.setting_back).setOnClickListener(clickListener);


        CheckBox cb = (CheckBox) findViewById(R.id.music_on_off);
        // Defaults to true, so sound counts as on until the user unchecks the box. Each toggle is
        // written straight back under the same key.
        boolean needPlay = (boolean) SharedPreferencesUtils.getParam(this, "music_on_off", true);
        cb.setChecked(needPlay);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppLog.d(isChecked + "");
                SharedPreferencesUtils.setParam(SettingActivity.this, "music_on_off", isChecked);
            }
        });
    }

    /**
     * 角色对控件的权限
     */
    private void roleCheckItem() {
        // Read with Integer 0 as the default and parsed from its string form, so with no stored
        // role the value is 0.
        int role = Integer.valueOf(SharedPreferencesUtils.getParam(this, "role", Integer.valueOf(0)).toString());
        if (role == Constant.UserRole.NORMAL_USER.getRole() || role == Constant.UserRole.TOURIST.getRole()) {//普通用户与游客看不到蓝牙打印
            findViewById(R.id.print_layout).setVisibility(View.GONE);
        }
    }

    /**
     * 退出
     */
    private void exit() {
        // Overwrites the stored account fields with logged-out values: empty id, name and
        // password, the tourist role and no VIP. It then broadcasts USERINFO_UPDATE, removes
        // MainActivity from ViewManager's stack, and opens LoginActivity before finishing this
        // screen.
        SharedPreferencesUtils.setParam(this, "id", "");
        SharedPreferencesUtils.setParam(this, "role", Constant.UserRole.TOURIST.getRole());
        SharedPreferencesUtils.setParam(this, "is_bind_chat", "0");
        SharedPreferencesUtils.setParam(this, "invtCode", "");
        SharedPreferencesUtils.setParam(this, "isVip", 0);
        SharedPreferencesUtils.setParam(this, "user_password", "");
        SharedPreferencesUtils.setParam(this, "username", "");
        sendBroadcast(new Intent(MainActivity.USERINFO_UPDATE));
        ViewManager.INSTANCE.popActivity(MainActivity.class);
        startActivity(new Intent(SettingActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * 从服务器将用户信息清理掉
     */
    private void logout() {
        // exit runs on success, when handling the response throws, and on a network error. The
        // local account is therefore cleared whatever the server says.
        VolleyUtil.getInstance(this).unlogin(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.d(response.toString());
                try {
                    exit();
                } catch (Exception e) {
                    e.printStackTrace();
                    exit();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                exit();
            }
        });
    }

    /**
     * 检查网络并获取最新版本信息
     */
    public void checkDownload() {
        // The progress dialog is shown first and dismissed in both listeners below. When
        // IntentUtil reports no connection, a toast appears but the request is still sent, and the
        // error listener then closes the dialog.
        ProgressDialogUtil.getInstance().showProgressDialog(this);
        if (!IntentUtil.isConnect(this)) {
            Toast.makeText(this, "网络连接不正常。", Toast.LENGTH_SHORT).show();
        }
        VolleyUtil.getInstance(this).updateVersion(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.d("updateVersion response: " + response.toString());
                ProgressDialogUtil.getInstance().dismissDialog();
                if (response != null) {
                    try {
                        // A reply without code "10000" or without "data" only closes the progress
                        // dialog and shows no message.
                        if (response.has("code") && response.getString("code").equals("10000") && response.has("data")) {
                            AppLog.d(response.toString());
                            Gson mGson = new Gson();
                            final ApkInfo apkInfo = mGson.fromJson(response.getJSONObject("data").toString(), ApkInfo.class);
                            // Version codes are compared as integers. A server code of "23"
                            // against an installed 22 opens the update dialog, while "22" or an
                            // empty code shows the already-latest toast.
                            if (!TextUtils.isEmpty(apkInfo.getVersionCode()) && (Integer.valueOf(apkInfo.getVersionCode()) > PhoneUtil.getVersionCode(SettingActivity.this))) {//判断版本号是否一致
                                showUpdateDialog(apkInfo);
                            } else {
                                Toast.makeText(SettingActivity.this, "您已使用的最新版本！", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtil.getInstance().dismissDialog();
                AppLog.e(error.toString());
                Toast.makeText(SettingActivity.this, "网络错误，请稍后重试。", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 更新弹出框
     */
    private void showUpdateDialog(final ApkInfo apkInfo) {
        // The file name comes from the version name: for example, "1.4" gives
        // "AppRelease-1.4.apk", saved under Constant.PaymentKey.APPDIR.
        final String fileName = "AppRelease-" + apkInfo.getVersionName() + ".apk";
        final Dialog dialog = new Dialog(this, "版本更新", "您有新的版本可以更新了！");
        // An update flagged 1 is forced. No cancel button is added, and below the dialog is made
        // non-cancelable, so neither Back nor an outside tap closes it.
        if (apkInfo.getIsForceUpdate() != 1) {//不是强制更新
            dialog.addCancelButton("取消");
            dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOk = true;
                String apkPath = Constant.PaymentKey.APPDIR + File.separator + fileName;
                // DownloadInstall receives the target path and the version. onDownloadPreare is
                // called on the UI thread before the download thread starts.
                downCallback = new DownloadInstall(SettingActivity.this, apkPath, apkInfo.getVersionName(), Integer.valueOf(apkInfo.getVersionCode()));
                downCallback.onDownloadPreare();
                // The FTP transfer runs off the UI thread. Any exception becomes an FTP_DOWN_FAIL
                // report through the same progress listener, so downCallback is told about the
                // failure.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            ftp = new FTP();
                            String appServerPath = apkInfo.getAppVersionUrl();
                            AppLog.d("appServerPath: " + appServerPath);
                            ftp.downloadSingleFile(appServerPath,
                                    Constant.PaymentKey.APPDIR, fileName, downLoadProgressListener);
                        } catch (Exception e) {
                            AppLog.e(e.toString());
                            e.printStackTrace();
                            downLoadProgressListener.onDownLoadProgress(WelcomeActivity.FTP_DOWN_FAIL, 0, null);
                        }
                        super.run();
                    }
                }.start();
            }
        });
        dialog.show();
        // The cancelable flags are applied only after show.
        if (apkInfo.getIsForceUpdate() == 1) {//强制更新
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            // Only an optional update gets this listener. Dismissing before accepting closes the
            // FTP connection if one exists and leaves isOk false.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!isOk) {//如果没有下载 ，点击按钮结束下载
                        if (ftp != null) {
                            ftp.closeConnect();
                        }
                        isOk = false;
                    }
                }
            });
        }
    }

    /**
     * 下载进度回调
     */
    FTP.DownLoadProgressListener downLoadProgressListener = new FTP.DownLoadProgressListener() {

        // Invoked by FTP.downloadSingleFile and by the download thread's catch block. A non-empty
        // step string is posted to mHandler as message 1000. Progress is forwarded as an int
        // percentage. A value of 100 or more marks success, closes FTP and exits the app, while a
        // step that WelcomeActivity.isDownloadFailure recognises marks failure. Nothing reaches
        // downCallback while it is null.
        @Override
        public void onDownLoadProgress(String currentStep, long downProcess,
                                       File mFile) {
            AppLog.d("downProcess: " + downProcess);
            if (!TextUtils.isEmpty(currentStep)) {
                mHandler.sendMessage(mHandler.obtainMessage(1000, currentStep));
            }
            if (downCallback != null) {
                downCallback.onChangeProgress((int) downProcess);
                // Example: reports of 40 and 99 only move the bar, and 100 completes. This check
                // comes before the failure check, so a report at 100 counts as success even with a
                // failure step.
                if (downProcess >= 100) {
                    downCallback.onCompleted(true, "下载完成");
                    if (ftp != null) {
                        ftp.closeConnect();
                    }
                    exitApp();
                } else if (WelcomeActivity.isDownloadFailure(currentStep)) {
                    downCallback.onCompleted(false, WelcomeActivity.FTP_DOWN_FAIL);
                }
            }
        }
    };

    /**
     * Created as a field while the activity is constructed, so it uses that thread's looper.
     * handleMessage passes everything to Handler.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Closes every activity tracked by ViewManager and then this one. It is reached after a
     * download reports 100.
     */
    public void exitApp() {
        ViewManager.INSTANCE.popupAll();
        finish();
    }
}
