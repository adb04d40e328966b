/*
 * Acts as the launch screen that gates entry to the app: it asks for storage permissions, checks
 * the server for a newer APK, then signs in with stored credentials. A granted permission leads to
 * checkDownload, whose version response either opens an update dialog or falls through to
 * checkUser. Accepting the update starts an FTP download on a background thread, and its progress
 * listener drives a DownloadCallback and closes the screen at 100 or on a failure step. Stored
 * credentials go through normalLogin and then authentication, which saves profile fields and opens
 * MainActivity, while failures open LoginActivity or simply finish.
 */
package com.beldetro.single.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.gc.materialdesign.widgets.Dialog;
import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.base.ViewManager;
import com.beldetro.single.cache.UserConfigure;
import com.beldetro.single.net.ftp.FTP;
import com.beldetro.single.net.update.ApkInfo;
import com.beldetro.single.net.update.DownloadCallback;
import com.beldetro.single.net.update.DownloadInstall;
import com.beldetro.single.net.update.IntentUtil;
import com.beldetro.single.net.util.JsonParse;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.Constant;
import com.beldetro.single.util.CrashHandler;
import com.beldetro.single.util.DeviceUuidFactory;
import com.beldetro.single.util.GpsUtil;
import com.beldetro.single.util.PhoneUtil;
import com.beldetro.single.util.ProgressDialogUtil;
import com.beldetro.single.util.SharedPreferencesUtils;
import com.beldetro.single.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the permission-result callback so the storage request made in getStoragePermission
 * comes back to onRequestPermissionsResult here.
 */
public class WelcomeActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = WelcomeActivity.class.getName();

    /**
     * Step texts for the FTP download; isDownloadFailure compares steps against three of them by
     * string equality, so a step counts as a failure only when its text matches exactly.
     */
    public static final String FTP_CONNECT_SUCCESSS = "ftp连接成功";
    public static final String FTP_DISCONNECT_SUCCESS = "ftp断开连接";
    public static final String FTP_FILE_NOTEXISTS = "上文件不存在";
    public static final String FTP_UPLOAD_SUCCESS = "文件上传成功";
    public static final String FTP_DELETEFILE_SUCCESS = "ftp文件删除成功";
    public static final String FTP_CONNECT_FAIL = "ftp连接失败";
    public static final String FTP_UPLOAD_FAIL = "文件上传失败";
    public static final String FTP_UPLOAD_LOADING = "文件正在上传";
    public static final String FTP_DELETEFILE_FAIL = "ftp文件删除失败";
    public static final String FTP_DOWN_LOADING = "文件正在下载";
    public static final String FTP_DOWN_SUCCESS = "文件下载成功";
    public static final String FTP_DOWN_FAIL = "文件下载失败";

    /** Whether an FTP download step reports that the download failed. */
    static boolean isDownloadFailure(String step) {
        // For example FTP_DOWN_LOADING gives false and FTP_CONNECT_FAIL gives true; a null step
        // gives false because the constants are the receivers of equals.
        return FTP_CONNECT_FAIL.equals(step) || FTP_FILE_NOTEXISTS.equals(step) || FTP_DOWN_FAIL.equals(step);
    }
    /**
     * Created only when the user accepts the update; until then the progress listener skips all
     * callback work because it is null.
     */
    private DownloadCallback downCallback;
    /**
     * Assigned on the download thread and read by the progress listener and the dismiss listener
     * to close the connection; it stays null until a download starts.
     */
    private FTP ftp;
    /**
     * Set once the user accepts the update, so that a later dismissal of the dialog does not
     * continue to checkUser while the download runs.
     */
    private boolean isOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen and no-title are set before setContentView, since the platform requires
        // window features to be requested before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        CrashHandler.getInstance().init(this);

        // Starts the launch chain; checkDownload runs either directly from here or later from
        // onRequestPermissionsResult.
        getStoragePermission();
        MobclickAgent.setDebugMode(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * Request code matched in onRequestPermissionsResult; results with any other code are passed
     * to the superclass.
     */
    public static final int MY_PERMISSIONS_REQUEST_STORE = 311;

    private void getStoragePermission() {
        // Requests both permissions if either one is missing; only when both are already held does
        // it go straight to the version check.
        if ((PhoneUtil.notPermission(Manifest.permission.READ_EXTERNAL_STORAGE, this)) || (PhoneUtil.notPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this))) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    , MY_PERMISSIONS_REQUEST_STORE);
        } else {
            checkDownload();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORE:
                // An empty result array counts as a denial, as does a denied first permission;
                // both show a toast and close the screen.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "\u8bf7\u60a8\u5728\u8bbe\u7f6e\u4e2d\u6253\u5f00\u88f9\u88f9\u7684\u5b58\u50a8\u6743\u9650"
                            , Toast.LENGTH_SHORT).show();
                    finish();
                } else if (grantResults.length == 2 && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "\u8bf7\u60a8\u5728\u8bbe\u7f6e\u4e2d\u6253\u5f00\u88f9\u88f9\u7684\u5b58\u50a8\u6743\u9650"
                            , Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    checkDownload();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Passed to the FTP download and also called directly from the download thread's catch block
     * with FTP_DOWN_FAIL and progress 0.
     */
    FTP.DownLoadProgressListener downLoadProgressListener = new FTP.DownLoadProgressListener() {
        @Override
        public void onDownLoadProgress(String currentStep, long downProcess, File file) {

            AppLog.d("downProcess: " + downProcess);
            // Each non-empty step is posted to mHandler as message 1000 with the step text as its
            // object.
            if (!TextUtils.isEmpty(currentStep)) {
                mHandler.sendMessage(mHandler.obtainMessage(1000, currentStep));
            }
            if (downCallback != null) {
                downCallback.onChangeProgress((int) downProcess);
                // Progress of 100 or more counts as complete: the callback hears of success, the
                // screen finishes and the FTP connection is closed; the long progress is cast to
                // int for onChangeProgress.
                if (downProcess >= 100) {
                    downCallback.onCompleted(true, "下载完成");
                    WelcomeActivity.this.finish();
                    if (ftp != null)
                        ftp.closeConnect();
                } else if (isDownloadFailure(currentStep)) {
                    // Below 100, any of the three failure steps ends the download with
                    // FTP_DOWN_FAIL whichever one arrived, e.g. FTP_CONNECT_FAIL at progress 0.
                    downCallback.onCompleted(false, FTP_DOWN_FAIL);
                    WelcomeActivity.this.finish();
                }
            }
        }
    };
    /**
     * Receives the step messages from the progress listener, where handleMessage only defers to
     * the superclass, and also runs the delayed finish tasks posted below.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Checks connectivity first, then asks the server for the latest version while a progress
     * dialog is shown; both response paths dismiss that dialog.
     */
    public void checkDownload() {
        if (!IntentUtil.isConnect(this)) {
            Toast.makeText(this, "网络连接不正常。", Toast.LENGTH_SHORT).show();
            // Waits 1500 ms before finishing, leaving time for the toast to appear before the
            // screen closes.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1500);
            return;
        }

        ProgressDialogUtil.getInstance().showProgressDialog(this);
        VolleyUtil.getInstance(this).updateVersion(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.d("updateVersion response: " + response.toString());
                ProgressDialogUtil.getInstance().dismissDialog();
                try {
                    // Only code "10000" with a data object counts as a version answer; any other
                    // response, or a JSON error, still continues to checkUser, so a failed check
                    // does not block login.
                    if (response != null && response.has("code") && response.getString("code").equals("10000") && response.has("data")) {
                        AppLog.d(response.toString());
                        final ApkInfo apkInfo = JsonParse.toObject(ApkInfo.class, response.getJSONObject("data").toString());
                        // The server versionCode string is parsed and compared with the installed
                        // version code; for example "12" against an installed 11 opens the update
                        // dialog, while "11" or an empty value goes on to checkUser.
                        if (!TextUtils.isEmpty(apkInfo.getVersionCode()) && Integer.valueOf(apkInfo.getVersionCode()) > PhoneUtil.getVersionCode(WelcomeActivity.this)) {
                            showUpdateDialog(apkInfo);
                        } else {
                            checkUser();
                        }
                    } else {
                        checkUser();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    checkUser();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtil.getInstance().dismissDialog();
                AppLog.e(error.toString());
                Toast.makeText(WelcomeActivity.this, "网络错误，请稍后重试。", Toast.LENGTH_LONG).show();
                // A transport error, unlike a bad response, ends the screen after 1500 ms instead
                // of continuing to login.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);
            }
        });
    }

    private void showUpdateDialog(final ApkInfo apkInfo) {
        // The local file name embeds the server version name, e.g. version name 2.1 gives a name
        // ending in -2.1.apk under APPDIR.
        final String fileName = "BeldaTec-" + apkInfo.getVersionName() + ".apk";
        final Dialog dialog = new Dialog(this, "版本更新", "您有新的版本可以更新了！");
        // A non-forced update (any value other than 1) gets a cancel button that only dismisses
        // the dialog; that dismissal then reaches the listener set further down.
        if (apkInfo.getIsForceUpdate() != 1) {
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
                // Marks acceptance first so that the dismiss listener, whenever it fires, skips
                // checkUser.
                isOk = true;
                String apkPath = Constant.PaymentKey.APPDIR + File.separator + fileName;
                // The callback is given the full APK path under APPDIR and the version data; the
                // versionCode string is parsed again here.
                downCallback = new DownloadInstall(WelcomeActivity.this, apkPath, apkInfo.getVersionName(), Integer.valueOf(apkInfo.getVersionCode()));
                downCallback.onDownloadPreare();

                // The FTP transfer runs on a new thread to keep it off the main thread; any
                // exception is reported to the listener as FTP_DOWN_FAIL at progress 0, which
                // takes its failure branch and finishes the screen.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            ftp = new FTP();
                            String appServerPath = apkInfo.getAppVersionUrl();
                            AppLog.d("appServerPath: "+appServerPath);
                            ftp.downloadSingleFile(appServerPath, Constant.PaymentKey.APPDIR, fileName, downLoadProgressListener);
                        } catch (Exception e) {
                            AppLog.e(e.toString());
                            e.printStackTrace();
                            downLoadProgressListener.onDownLoadProgress(FTP_DOWN_FAIL, 0, null);
                        }
                        super.run();
                    }
                }.start();
            }
        });
        dialog.show();
        // Cancel settings are applied after show(); a forced update blocks the back key and
        // outside taps, and with no cancel button accept is the only way out.
        if (apkInfo.getIsForceUpdate() == 1) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            // A dismissal without acceptance, whether by cancel button, back key or outside tap,
            // closes any open FTP connection and continues to checkUser.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!isOk) {
                        if (ftp != null)
                            ftp.closeConnect();
                        checkUser();
                        isOk = false;
                    }
                }
            });
        }
    }

    private void checkUser() {
        // Both values come from preferences with an empty default, so a missing entry behaves like
        // an empty one.
        String userName = SharedPreferencesUtils.getParam(this, "username", "").toString();
        String userPassword = SharedPreferencesUtils.getParam(this, "user_password", "").toString();
        // Stored username and password lead to an automatic login; if either is empty the user is
        // sent to LoginActivity instead.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPassword)) {
            normalLogin(userName, userPassword);
        } else {
            AppLog.d("抢单员版本必须账号登录");
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * 快递员账号密码登录
     *
     * @param userName
     * @param userPassword
     */
    private void normalLogin(String userName, String userPassword) {
        AppLog.d("normalLogin()");
        VolleyUtil.getInstance(this).login(userName, userPassword, 2, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A code other than "10000" shows the message mapped from that code and sends
                    // the user to manual login.
                    if (!response.getString("code").equals("10000")) {
                        Toast.makeText(WelcomeActivity.this, UserConfigure.getRequestRsStr(response.getString("code")), Toast.LENGTH_LONG).show();
                        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                        finish();
                    } else {
                        // Saves the returned pricing fields, app IP and token, then clears the
                        // shared HTTP header map and puts only the token in it before
                        // authentication runs; any missing key throws and lands in the catch
                        // below.
                        JSONObject user = response.getJSONObject("data");
                        SharedPreferencesUtils.setParam(WelcomeActivity.this, "fast_starting_price", user.getString("FAST_STARTING_PRICE"));
                        SharedPreferencesUtils.setParam(WelcomeActivity.this, "fast_distance_km", user.getString("FAST_DISTANCE_KM"));
                        SharedPreferencesUtils.setParam(WelcomeActivity.this, "fast_weigth_kg", user.getString("FAST_WEIGHT_KG"));
                        SharedPreferencesUtils.setParam(WelcomeActivity.this, "beldatec_app_ip", user.getString("APP_IP"));
                        UserConfigure.instance().getHttpHeader().clear();
                        UserConfigure.instance().getHttpHeader().put("X-BELDATEC-APP-Token", user.getString("TOKEN"));
                        SharedPreferencesUtils.setParam(WelcomeActivity.this, "X-BELDATEC-APP-Token", user.getString("TOKEN"));
                        authentication();
                    }
                } catch (JSONException e) {
                    // A missing or malformed field in the login response ends here and sends the
                    // user to manual login.
                    ToastUtil.showToast(WelcomeActivity.this, "数据异常，请重新登录。");
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    finish();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(WelcomeActivity.this, "网络异常，请重新登录。");
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    private void loginSucess() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void isBindChat(String openId) {
        // Stores "0" for a null, empty or literal "null" openid and "1" for anything else; for
        // example "null" gives "0" and "abc" gives "1".
        if (openId == null || openId.equals("") || openId.equals("null")) {
            SharedPreferencesUtils.setParam(this, "is_bind_chat", "0");
        } else {
            SharedPreferencesUtils.setParam(this, "is_bind_chat", "1");
        }
    }

    private void bindUserCid() {
        AppLog.d(TAG + "bindUserCid");
        String cid = SharedPreferencesUtils.getParam(this, "gt_cid", "").toString();
        String userId = SharedPreferencesUtils.getParam(this, "id", "").toString();
        // Both the stored push cid and the user id written by authentication just before this call
        // must be present, though only the cid is sent; the result is only logged.
        if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(userId)) {
            AppLog.e(TAG + " Welcome cid is null");
            return;
        }
        VolleyUtil.getInstance(this).bindUserCid(cid, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.e(TAG + "bindUserCid:" + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.e(TAG + "bindUserCid:" + error.toString());
            }
        });
    }

    private String getUUID() {
        DeviceUuidFactory duFactory = new DeviceUuidFactory(this);
        AppLog.d(duFactory.getDeviceUuid().toString());
        return duFactory.getDeviceUuid().toString();
    }
    public void authentication() {
        // Runs only after normalLogin has stored the token, and resets the VolleyUtil instance
        // before the request is made.
        VolleyUtil.setInstancenull();
        VolleyUtil.getInstance(this).authentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.e("authentication:" + response.toString());
                try {
                    String code = response.getString("code");
                    if (code.equals("10000")) {
                        JSONObject user = response.getJSONObject("data");
                        AppLog.d("this user role: " + user.getInt("role"));
                        // Only the courier role is accepted; any other role gets a toast and is
                        // sent to LoginActivity.
                        if (user != null && user.getInt("role") == Constant.UserRole.COURIER.getRole()) {
                            SharedPreferencesUtils.setParam(WelcomeActivity.this, "role", user.getInt("role"));
                            SharedPreferencesUtils.setParam(WelcomeActivity.this, "id", user.getString("id"));
                            SharedPreferencesUtils.setParam(WelcomeActivity.this, "isVip", user.getInt("isVip"));
                            SharedPreferencesUtils.setParam(WelcomeActivity.this, "invtCode", user.getString("invtCode"));
                            sendBroadcast(new Intent(MainActivity.USERINFO_UPDATE));
                            isBindChat(user.getString("openid"));
                            bindUserCid();
                            // MainActivity is started only when ViewManager reports none open, so
                            // an already running one is reused rather than started again.
                            if (!ViewManager.INSTANCE.hasActivity(MainActivity.class)) {//先判断是否已经打开
                                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                            }
                            finish();
                            // Location polling is started for the courier role after the screen
                            // has been told to finish.
                            if(user.getInt("role") == Constant.UserRole.COURIER.getRole()) { //开始轮询定位
                                GpsUtil.getInstance(WelcomeActivity.this).startLocal();
                            }
                            finish();
                        } else {
                            Toast.makeText(WelcomeActivity.this, "尊敬的用户，您暂未获取抢单员资格。", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                            finish();
                        }
                    } else {
                        Toast.makeText(WelcomeActivity.this, UserConfigure.getRequestRsStr(code), Toast.LENGTH_LONG).show();
                        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                        finish();
                    }
                } catch (Exception e) {
                    // Catches any exception, including JSON errors from missing fields, and falls
                    // back to manual login.
                    Toast.makeText(WelcomeActivity.this, " 数据异常，请稍后在试", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport error here also falls back to manual login rather than retrying the
                // request.
                Toast.makeText(WelcomeActivity.this, " 数据异常，请稍后在试", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                finish();
            }
        });
    }
}
