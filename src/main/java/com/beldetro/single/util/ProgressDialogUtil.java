/*
 * Keeps at most one loading dialog on screen through a lazily created singleton. Showing a new
 * dialog first dismisses the previous one. Dismissing clears the reference, so repeated dismiss
 * calls do nothing.
 */
package com.beldetro.single.util;

import android.content.Context;

import com.beldetro.single.view.LoadingDialog;

/**
 * 自定义的加载框工具类
 */
public class ProgressDialogUtil {
    private static ProgressDialogUtil instance;
    private static LoadingDialog mProgress = null;

    public static ProgressDialogUtil getInstance() {
        if (instance == null) {
            instance = new ProgressDialogUtil();
        }
        return instance;
    }

    public void showProgressDialog(Context context) {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        mProgress = LoadingDialog.createProgrssDialog(context);
        mProgress.show();
    }

    /**
     * 取消加载框
     */
    public void dismissDialog() {
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }
}
