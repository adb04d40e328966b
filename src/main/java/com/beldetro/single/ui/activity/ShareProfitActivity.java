/*
 * Lets a user share an invite link through the Umeng social SDK to WEIXIN_CIRCLE, WEIXIN or QQ.
 * onCreate reads the VIP flag and the invite code from shared preferences. initView then shows the
 * code only to VIP users and blanks it for everyone else. Tapping share_btn opens the bottom share
 * panel for VIP users, or a dialog offering a VIP purchase or plain sharing for others. Each
 * platform item calls chatClick, whose listener hides the panel on success, and onActivityResult
 * passes results on to UMShareAPI.
 */
package com.beldetro.single.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetro.single.R;
import com.beldetro.single.apshare.Defaultcontent;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.util.Constant;
import com.beldetro.single.util.SharedPreferencesUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

/**
 * 分享页
 */

public class ShareProfitActivity extends BaseActivity implements View.OnClickListener {
    private TextView hinttv, code_tv;
    /**
     * Share thumbnail, built once per activity from the shareicon drawable and attached to every
     * share.
     */
    UMImage image = new UMImage(this, R.drawable.shareicon);
    /**
     * Both hold strings read from preferences. isVip is the text of the stored flag (default 0),
     * and initView empties invtCode for non-VIP users so nothing is appended to the share URL.
     */
    private String isVip, invtCode;
    private RelativeLayout sharelayout;
    /**
     * Created anew by each shareDialogShow call and dismissed from the sharetv and viptv branches
     * of onClick.
     */
    private Dialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_shareprofit);
        // initDate must run first, because initView reads isVip and may clear invtCode.
        initDate();
        initView();
    }

    private void initDate() {
        isVip=SharedPreferencesUtils.getParam(ShareProfitActivity.this,"isVip",0).toString();
        invtCode = SharedPreferencesUtils.getParam(this, "invtCode", "").toString();
    }

    private void initView() {
        hinttv = (TextView) findViewById(R.id.hinttv);
        code_tv = (TextView) findViewById(R.id.code_tv);
        sharelayout = (RelativeLayout) findViewById(R.id.sharelayout);
        findViewById(R.id.chat_circle_item).setOnClickListener(this);
        findViewById(R.id.chat_item).setOnClickListener(this);
        findViewById(R.id.share_btn).setOnClickListener(this);
        findViewById(R.id.canceltv).setOnClickListener(this);
        findViewById(R.id.qq_item).setOnClickListener(this);
        findViewById(R.id.setting_back).setOnClickListener(this);
        // Any stored value other than 1 counts as non-VIP, e.g. the default 0. Non-numeric text
        // makes Integer.valueOf throw NumberFormatException.
        if (Integer.valueOf(isVip.toString()) != 1) {
            hinttv.setVisibility(View.INVISIBLE);
            code_tv.setVisibility(View.INVISIBLE);
            invtCode = "";
        }else {
            hinttv.setVisibility(View.VISIBLE);
            code_tv.setVisibility(View.VISIBLE);
        }
        // Runs after the branch, so a non-VIP user gets an empty, invisible code.
        code_tv.setText(invtCode);
    }

    public void showBottomShares() {
        sharelayout.setVisibility(View.VISIBLE);
    }

    public void hintBottomShares() {
        sharelayout.setVisibility(View.GONE);
    }

    /**
     * Inflates dialog_share and routes its viptv and sharetv taps back to this activity's onClick,
     * so the dialog buttons are handled in the same switch as the page buttons.
     */
    public void shareDialogShow(){
        View contentView = this.getLayoutInflater().inflate(R.layout.dialog_share,null);
        View viptv = contentView.findViewById(R.id.viptv);
        View sharetv = contentView.findViewById(R.id.sharetv);
        viptv.setOnClickListener(this);
        sharetv.setOnClickListener(this);
        mDialog = new Dialog(this,R.style.ActionSheetDialogStyle);
        mDialog.setContentView(contentView);
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                finish();
                break;
            case R.id.share_btn:
                // Non-VIP users first see the upgrade dialog, while VIP users go straight to the
                // share panel.
                if (Integer.valueOf(isVip.toString()) != 1) {
                    shareDialogShow();
                }else {
                    sharelayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.chat_circle_item:
                chatClick(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.chat_item:
                chatClick(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.qq_item:
                chatClick(SHARE_MEDIA.QQ);
                break;

            case R.id.canceltv:
                sharelayout.setVisibility(View.GONE);
                break;
            case R.id.sharetv:
                // Lets a non-VIP user share anyway: the dialog closes and the same panel a VIP
                // user sees opens.
                mDialog.dismiss();
                sharelayout.setVisibility(View.VISIBLE);
                break;
            case R.id.viptv:
                // Tourists are sent to login and other users to VIPActivity. Either way the dialog
                // closes and this page finishes, so it is removed from the back stack.
                if (isTourist()){
                    startActivity(new Intent(ShareProfitActivity.this, LoginActivity.class));
                }else {
                    startActivity(new Intent(ShareProfitActivity.this, VIPActivity.class));
                }
                mDialog.dismiss();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Umeng callback for every chatClick share. Success hides the share panel, an error shows a
     * toast naming the platform and logs the cause, and a cancel leaves the panel open.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.e("plat", "platform" + platform);
            sharelayout.setVisibility(View.GONE);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ShareProfitActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.e("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    public void chatClick(SHARE_MEDIA plamform) {
        ShareAction shareAction = new ShareAction(this);
        shareAction.withText(Defaultcontent.text);
        shareAction.withMedia(image);
        shareAction.withTitle(Defaultcontent.title);
        // The invite code is appended as is. For a non-VIP user invtCode is empty, so the link is
        // the bare Defaultcontent.url.
        shareAction.withTargetUrl(Defaultcontent.url + invtCode);
        shareAction.setPlatform(plamform).setCallback(umShareListener).share();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to UMShareAPI, so the Umeng SDK receives the results of the
        // platform screens it opened.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Log.d("result", "onActivityResult");
    }

    /**
     * Compares the stored role (default 0) with the role number of Constant.UserRole.TOURIST.
     */
    public boolean isTourist() {
        Object userRole = SharedPreferencesUtils.getParam(this, "role", 0);
        return Integer.valueOf(userRole.toString()) == Constant.UserRole.TOURIST.getRole();
    }
}
