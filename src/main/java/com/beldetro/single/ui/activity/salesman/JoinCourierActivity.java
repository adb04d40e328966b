/*
 * Runs the form for applying as a courier: the user enters name, phone, area and a note, picks an
 * express company from a list fetched from the server, and adds three identity photos before
 * submitting. Each photo row sets imgState, then passes the camera permission check to reach the
 * image selector with request code 66. The picked file path is kept per slot and uploaded, and the
 * returned server URL comes back through handler, which stores it for the slot named by imgState
 * and shows a scaled preview. The company dialog reports back through companySelected, which keeps
 * the name as the label's text and the id as its tag. On submit, getViewData collects the fields
 * and addCourier checks them in turn before sending them.
 */
package com.beldetro.single.ui.activity.salesman;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.cache.UserConfigure;
import com.beldetro.single.net.entity.ExpressCompanyInfo;
import com.beldetro.single.net.entity.PartnershipInfo;
import com.beldetro.single.net.upload.HttpUrlConnectUpLoader;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.ui.activity.WebRuleActivity;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.PhoneUtil;
import com.beldetro.single.util.ProgressDialogUtil;
import com.beldetro.single.util.SharedPreferencesUtils;
import com.beldetro.single.util.ToastUtil;
import com.beldetro.single.util.Validator;
import com.beldetro.single.view.CompanySelectDialog;
import com.yongchun.library.view.ImageSelectorActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请加入自有快递员
 */
public class JoinCourierActivity extends BaseActivity implements CompanySelectDialog.CompanySelectDialogListener,ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code for the camera permission; onRequestPermissionsResult only acts when this same
     * value comes back.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 120;

    /**
     * Rebuilt from each successful company list response, so every tap on the company row fetches
     * and shows a fresh dialog.
     */
    private CompanySelectDialog mCompanySelectDialog;

    /**
     * Decodes twice: first only the bounds, to read the image height, then the pixels with a
     * sample size aimed at a preview about 200 pixels tall.
     */
    public Bitmap compressImage(String imagepath) { //读取图片文件

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;//只读边,不读内容
        BitmapFactory.decodeFile(imagepath, newOpts);
        float targetHeight = 200f;
        //缩放比
        int scale = (int) (newOpts.outHeight / targetHeight);
        // The scale is integer division, so a 1000-pixel-tall image gives 5, while a 150-pixel one
        // gives 0, which is raised to 1 so small images decode at full size.
        if (scale <= 0) scale = 1;
        newOpts.inSampleSize = scale;//设置采样率

        newOpts.inDensity = 120;
        // RGB_565 stores two bytes per pixel instead of four, halving the memory the preview
        // takes.
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;

        newOpts.inJustDecodeBounds = false;//再读入内容,边的部分不在读了
        return BitmapFactory.decodeFile(imagepath, newOpts);
    }

    /**
     * Called from handler once an upload succeeds: stores the server URL for the slot in imgState
     * and previews the local file that onActivityResult kept for that slot. imgState is read now,
     * not when the upload started, so picking another slot while an upload is pending sends the
     * URL to the newly picked slot. With imgState still at its initial 0, no case matches and the
     * URL is dropped.
     */
    public void setImageVIew(String Url)
    {
        switch (imgState)
        {
            case IDFRONTIMG:
                idfrontIp = Url;
                idfrontimg.setImageBitmap(compressImage(frontphotourl));
                break;
            case IDBACKIMG:
                idbackIp    = Url;
                idbackimg.setImageBitmap(compressImage(backphotourl));
                break;
            case IDANDYOUIMG:
                idandyouIP  = Url;
                idandyouimg.setImageBitmap(compressImage(andYouurl));
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joincourier);
        // initView must follow setContentView because it looks up views in the inflated layout;
        // clickListener and handler are field initializers and already exist at this point.
        initView();
    }


    /**
     * Wires the clickable rows to the shared clickListener and caches the three preview images and
     * the company label that later callbacks update.
     */
    private void initView(){
        ((TextView)findViewById(R.id.join_courier_clause)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        findViewById(R.id.join_courier_clause).setOnClickListener(clickListener);
        findViewById(R.id.join_courier).setOnClickListener(clickListener);
        findViewById(R.id.register_back).setOnClickListener(clickListener);
        findViewById(R.id.companyselect_ly).setOnClickListener(clickListener);
        findViewById(R.id.companyselect_ly).setOnClickListener(clickListener);
        findViewById(R.id.idfront_ly).setOnClickListener(clickListener);
        findViewById(R.id.idback_ly).setOnClickListener(clickListener);
        findViewById(R.id.idandyou_ly).setOnClickListener(clickListener);
        idfrontimg  = (ImageView)findViewById(R.id.idfrontimg);
        idbackimg   = (ImageView)findViewById(R.id.idbackimg);
        idandyouimg = (ImageView)findViewById(R.id.idandyouimg);
        companyname = (TextView)findViewById(R.id.companyname);
    }

    /**
     * 图片切换方式
     */
    public void showSwitchTakePhotoType(){

        // Without the camera permission the selector is not opened here;
        // onRequestPermissionsResult opens it once the user grants the permission.
        if(PhoneUtil.notPermission(Manifest.permission.CAMERA, this)){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},MY_PERMISSIONS_REQUEST_CAMERA);
        }
        else {
            // The selector is set up for one image, with camera and preview but no crop. The same
            // extras are repeated in onRequestPermissionsResult, so both places must change
            // together, and request code 66 is what onActivityResult checks for.
            Intent intent = new Intent(JoinCourierActivity.this, ImageSelectorActivity.class);
            intent.putExtra("MaxSelectNum", 1);
            intent.putExtra("SelectMode", 2);
            intent.putExtra("ShowCamera", true);
            intent.putExtra("EnablePreview", true);
            intent.putExtra("EnableCrop", false);
            JoinCourierActivity.this.startActivityForResult(intent,66);
        }
    }

    //获取快递公司
    private void getCompanys()
    {
        VolleyUtil.getInstance(this).getExpressCompanyList(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.e("compaylist:"+response.toString());
                try {
                    // On code "10000" the data array is turned into ExpressCompanyInfo objects
                    // with Gson; any other code shows the message UserConfigure maps from code and
                    // desc.
                    if (response.getString("code").equals("10000")){
                        Gson gson=new Gson();
                        JSONArray array=response.getJSONArray("data");
                        //使用Gson进行转换
                        List<ExpressCompanyInfo> companyInfos = gson.fromJson(array.toString(), new TypeToken<List<ExpressCompanyInfo>>(){}.getType());;
                        // An empty or missing list shows no dialog and no message; a parse error
                        // or network failure shows the generic failure toast instead.
                        if (companyInfos!=null && companyInfos.size()>0) {
                            mCompanySelectDialog = new CompanySelectDialog(JoinCourierActivity.this);
                            mCompanySelectDialog.setExpressCompanyInfos(companyInfos);
                            mCompanySelectDialog.setCompanySelectDialogListener(JoinCourierActivity.this);
                            mCompanySelectDialog.show();
                        }
                    }
                    else {
                        Toast.makeText(JoinCourierActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(JoinCourierActivity.this,"获得快递公司失败",Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.e(error.toString());
                Toast.makeText(JoinCourierActivity.this,"获得快递公司失败",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 获取填写的数据
     */
    private PartnershipInfo getViewData(){
        // Reads the form as it stands, without checks; addCourier does the checking.
        PartnershipInfo mPartner = new PartnershipInfo();
        mPartner.setJoinType(1);
        mPartner.setName(((EditText) findViewById(R.id.courier_name)).getText().toString());
        mPartner.setTel(((EditText)findViewById(R.id.courier_tel)).getText().toString());
        mPartner.setComment(((EditText)findViewById(R.id.courier_comment)).getText().toString());
        mPartner.setArea(((EditText)findViewById(R.id.partner_address)).getText().toString());
        // The company id comes from the label's tag set in companySelected; with no company picked
        // it is 0.
        mPartner.setCompanyId(companyname.getTag() == null ? 0 : (Integer)companyname.getTag());
        // The three uploaded URLs are joined in front, back, with-person order; a slot not yet
        // uploaded is an empty string, so uploading only the back photo gives ",url,".
        mPartner.setPhotos(idfrontIp+","+idbackIp+","+idandyouIP);
        return mPartner;
    }

    /**
     * 启动申请快递员条款
     */
    private void startWebRuleActivity(){
        Intent intent = new Intent(this, WebRuleActivity.class);
        // Shows the clause page bundled in the app's assets.
        intent.putExtra(WebRuleActivity.REWORD_URL,"file:///android_asset/join_courier_clause.html");
        intent.putExtra(WebRuleActivity.TITLE,"申请快递员条件");
        startActivity(intent);
    };

    /**
     * Checks run in order and stop at the first failure, each with its own toast: required fields,
     * mobile format, chosen company, then all three photo URLs. Only when all pass is the progress
     * dialog shown and the form sent.
     */
    private void addCourier(PartnershipInfo mCourier){
        if(mCourier.isEmpty()){
            Toast.makeText(this, "抱歉，姓名.电话.地区不能为空！",Toast.LENGTH_LONG).show();
        }
        else if(!Validator.isMobile(mCourier.getTel())){
            Toast.makeText(this, "抱歉，电话号码输入有误！",Toast.LENGTH_LONG).show();
        }
        else if (TextUtils.isEmpty(companyname.getText().toString())){
            Toast.makeText(this, "请选择快递公司",Toast.LENGTH_LONG).show();
        }
        else if(idandyouIP.isEmpty() || idfrontIp.isEmpty() || idbackIp.isEmpty()){
            Toast.makeText(this, "请您上传身份证",Toast.LENGTH_LONG).show();
        }
        else {
            ProgressDialogUtil.getInstance().showProgressDialog(this);
            VolleyUtil.getInstance(this).submitPartnershipInfo(mCourier, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The dialog is closed first, on responses and errors alike, so it closes
                    // whatever the outcome.
                    ProgressDialogUtil.getInstance().dismissDialog();
                    try {
                        // A response without a code only closes the dialog and leaves the user on
                        // the form; code "10000" closes the activity.
                        if (response.has("code")){
                            if (response.getString("code").equals("10000")){
                                ToastUtil.showToast(JoinCourierActivity.this,"提交快递员申请成功,等待确认");
                                finish();
                            }
                            else {
                                Toast.makeText(JoinCourierActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")),Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ProgressDialogUtil.getInstance().dismissDialog();
                    Toast.makeText(JoinCourierActivity.this,"网络异常，请稍后重试。",Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // an empty result means the request was cancelled
                if (grantResults == null || (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Intent intent = new Intent(JoinCourierActivity.this, ImageSelectorActivity.class);
                    intent.putExtra("MaxSelectNum", 1);
                    intent.putExtra("SelectMode", 2);
                    intent.putExtra("ShowCamera", true);
                    intent.putExtra("EnablePreview", true);
                    intent.putExtra("EnableCrop", false);
                    JoinCourierActivity.this.startActivityForResult(intent,66);
                }
                else{
                    Toast.makeText(JoinCourierActivity.this, "请您在设置中打开裹裹的照相功能",Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Upload callbacks do not touch views directly but post to handler: message 100 with an error
     * code or text, and 101 with the photo URL.
     */
    HttpUrlConnectUpLoader.ResponseListener uploadResponseListener = new HttpUrlConnectUpLoader.ResponseListener() {
        @Override
        public void onError(int responseCode) {
            AppLog.d("upload httpConnection code: " + responseCode);
            ProgressDialogUtil.getInstance().dismissDialog();
            handler.obtainMessage(100, responseCode).sendToTarget();
        }

        @Override
        public void onResponse(String response) {
            // The stored value is only logged together with the response.
            final Object  kaiy_app_ip = SharedPreferencesUtils.getParam(JoinCourierActivity.this, "beldatec_app_ip", "");
            AppLog.e("uploadresponse: "+ response + kaiy_app_ip);
            ProgressDialogUtil.getInstance().dismissDialog();
            try {
                JSONObject dataJson = new JSONObject(response);
                // Success needs code "10000" and a data field, which holds the uploaded photo's
                // URL.
                if (response != null && dataJson.has("code") && dataJson.getString("code").equals("10000") && dataJson.has("data")) {
                    String photoUrl = dataJson.getString("data");
                    handler.obtainMessage(101, photoUrl).sendToTarget();
                    AppLog.e("uploadresponse:photoUrl "+ photoUrl);
                } else {
                    // If the failed response lacks code or desc, getString throws and the catch
                    // below posts the exception text instead.
                    handler.obtainMessage(100, UserConfigure.getRequestRsStr(dataJson.getString("code"), dataJson.getString("desc"))).sendToTarget();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handler.obtainMessage(100, e.toString()).sendToTarget();
            }
        }

        // Upload progress is ignored.
        @Override
        public void progress(long total, long progress) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only RESULT_OK results are handled, and only then is super called.
        if(resultCode == RESULT_OK) {
            if (requestCode == 66) {
                AppLog.e("ImageSelectorActivity.REQUEST_IMAGE!");
                // The selector returns its picks as a serializable string list under outputList;
                // only the first path is used, matching the one-image limit.
                ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
                if (images == null || images.isEmpty()) {
                    AppLog.e("images == null || images.isEmpty()!");
                    return; // 没有图片选中
                }
                else {
                    // The local path is kept per slot so setImageVIew can preview it once the
                    // upload returns its URL.
                    switch (imgState)
                    {
                        case IDFRONTIMG:
                            frontphotourl =images.get(0);
                            break;
                        case IDBACKIMG:
                            backphotourl  =images.get(0);
                            break;
                        case IDANDYOUIMG:
                            andYouurl     =images.get(0);
                            break;
                    }

                    VolleyUtil.getInstance(this).uploadPhoto(images.get(0), uploadResponseListener);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void companySelected(String companyName, int companyId) {
        // Called by CompanySelectDialog; an empty name clears both the label and its tag, so
        // getViewData falls back to id 0 and addCourier asks for a company.
        if (!companyName.isEmpty()){
            companyname.setText(companyName);
            companyname.setTag(companyId);
        }
        else {
            companyname.setText("");
            companyname.setTag(null);
        }
    }

    /**
     * Slot markers for imgState, which tells the shared pick-and-upload flow which identity photo
     * is being replaced; imgState starts at 0, which matches no slot.
     */
    private final int IDFRONTIMG        =11001;
    private final int IDBACKIMG         =11002;
    private final int IDANDYOUIMG       =11003;
    private  int imgState;
    /**
     * Server URLs of the uploaded photos; they stay empty strings until an upload succeeds, which
     * addCourier and getViewData rely on.
     */
    private  String idfrontIp="",idbackIp="",idandyouIP="";
    /**
     * Local file paths of the picked photos, used only for the previews.
     */
    private String frontphotourl,backphotourl,andYouurl;
    private ImageView idfrontimg,idbackimg,idandyouimg;
    private TextView companyname;

    //显示上传图片
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created during construction on the main thread, so these messages are
            // handled there and may update views; 100 shows the failure toast with the code or
            // text in msg.obj, and 101 applies the returned URL.
            switch (msg.what) {
                case 100:
                    Toast.makeText(JoinCourierActivity.this, "图片上传失败，错误码：" + msg.obj + "!", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    setImageVIew(msg.obj.toString());
                    break;
            }
        }
    };

    //控件点击事件
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Photo rows set imgState before opening the picker so the result and upload can be
            // tied to that slot; the company row fetches the list again on every tap.
            switch (v.getId()) {
                case R.id.join_courier_clause:
                    startWebRuleActivity();
                    break;
                case R.id.join_courier:
                    addCourier(getViewData());
                    break;
                case R.id.register_back:
                    finish();
                    break;
                case R.id.idfront_ly:
                    imgState = IDFRONTIMG;
                    showSwitchTakePhotoType();
                    break;
                case R.id.idback_ly:
                    imgState = IDBACKIMG;
                    showSwitchTakePhotoType();
                    break;
                case R.id.idandyou_ly:
                    imgState = IDANDYOUIMG;
                    showSwitchTakePhotoType();
                    break;
                case R.id.companyselect_ly:
                    getCompanys();
                    break;
            }
        }
    };
}
