/*
 * Full-screen dialog that shows a QR code, either from a string passed to setImgView or from an
 * Alipay order request sent through VolleyUtil. The layout and the cancel handler are set up in
 * the constructor, so the image view exists before show, and onCreate only stretches the window.
 * Tapping cancel does not close the dialog. Instead it requests a fresh code for the current order
 * and draws the returned data as a 500-pixel QR bitmap.
 */
package com.beldetro.single.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.beldetro.single.R;
import com.beldetro.single.net.entity.OrderInfo;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.ConfigUtil;
import com.beldetro.single.util.DealSecondClickUtil;
import com.beldetro.single.util.EncodingHandler;
import com.beldetro.single.util.ProgressDialogUtil;
import com.beldetro.single.util.ToastUtil;

import org.json.JSONObject;

public class QRcodeDialog extends Dialog {

    private ImageView img;
    /**
     * Must be set through setmOrderInfo before cancel is tapped, because resetQRimg reads its
     * order number.
     */
    private OrderInfo mOrderInfo;

    public QRcodeDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        init();
    }

    public void init() {
        setContentView(R.layout.activity_qrcode);
        img = ((ImageView) findViewById(R.id.qrimg));
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that DealSecondClickUtil flags as a fast double click are ignored, so one
                // press sends one request.
                if(DealSecondClickUtil.isFastDoubleClick()){
                    return;
                }
                resetQRimg();
            }
        });
    }

    public void setmOrderInfo(OrderInfo orderInfo) {
        this.mOrderInfo = orderInfo;
    }

    private void resetQRimg() {
        float price;

        // With the debug config the amount is fixed at 0.1 instead of the order's pay fee.
        if(ConfigUtil.getAppConfig(getContext()).getIsDebug()){
           price=(float) 0.1;
        }else{
            price=mOrderInfo.getFeeDetail().getPayFee();
        }
        VolleyUtil.getInstance(getContext()).payAlipayOrderFace(mOrderInfo.getOrderNo(),price,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress dialog is closed first, before the response is inspected.
                ProgressDialogUtil.getInstance().dismissDialog();
                AppLog.d("productQRcode:" + response.toString());
                try {
                    // Only a code field equal to the string 10000 draws the QR from the data
                    // field. Any other code, a missing field or a thrown exception shows a failure
                    // toast.
                    if(response.getString("code").equals("10000")){
                        Bitmap qrcodeBitmap = EncodingHandler.createQRCode(response.getString("data"), 500);
                        img.setImageBitmap(qrcodeBitmap);
                    }else{
                        ToastUtil.showToast(getContext(),"生成二维码失败");
                    }
                } catch (Exception e) {
                  ToastUtil.showToast(getContext(),"生成二维码失败");
               }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                ToastUtil.showToast(getContext(),"生成二维码失败");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
    }

    /**
     * Encodes the given text straight into the image. Encoding errors are only printed, and the
     * previous image stays.
     */
    public void setImgView(String code) {
        try {
            Bitmap qrcodeBitmap = EncodingHandler.createQRCode(code, 500);
            img.setImageBitmap(qrcodeBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
