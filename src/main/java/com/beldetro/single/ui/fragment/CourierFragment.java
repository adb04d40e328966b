/*
 * Collects a courier application form and submits it to the server. onCreateView attaches one
 * shared click listener to the terms link, the submit button and the sex field. On submit,
 * getViewData copies the text fields into a PartnershipInfo tagged with join type 1. addCourier
 * then checks it, shows a progress dialog and posts it through VolleyUtil, and both callbacks
 * dismiss that dialog. The sex field is filled by ShowWheelDialog and then by selectItem, the
 * callback this fragment receives from the wheel dialog.
 */
package com.beldetro.single.ui.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetro.single.R;
import com.beldetro.single.cache.UserConfigure;
import com.beldetro.single.net.entity.PartnershipInfo;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.ui.activity.WebRuleActivity;
import com.beldetro.single.util.ProgressDialogUtil;
import com.beldetro.single.util.ToastUtil;
import com.beldetro.single.util.Validator;
import com.beldetro.single.view.WheelViewDialog;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class CourierFragment extends Fragment implements WheelViewDialog.WheelClickListener {


    /**
     * Set in onCreateView; ShowWheelDialog and selectItem both write to it, so neither may run
     * before the view exists.
     */
    private TextView sextv;

    /**
     * Dispatches on view id; ids not listed fall to default and do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.join_courier:
                    addCourier(getViewData());
                    break;

                case R.id.partner_sex:
                    ShowWheelDialog();
                    break;

                case R.id.join_courier_clause:
                    startWebRuleActivity();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.courier_fragment,null);
        ((TextView)view.findViewById(R.id.join_courier_clause)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView)view.findViewById(R.id.join_courier_clause)).setOnClickListener(clickListener);
        ((TextView)view.findViewById(R.id.join_courier)).setOnClickListener(clickListener);
        sextv = (TextView)view.findViewById(R.id.partner_sex);
        sextv.setOnClickListener(clickListener);

        return view;
    }
    public  void ShowWheelDialog()
    {
        // The first entry is written at once, so the field shows it even if the dialog is closed
        // without a choice.
        String[] arrs = {"男", "女"};
        sextv.setText(arrs[0]);
        WheelViewDialog dialog = new WheelViewDialog(getActivity(), R.style.dialog);
        dialog.setTitle(R.string.sex_dialog);
        dialog.setwheelTitle(R.string.sex);
        dialog.setWheelViewListener(this);
        dialog.setDate(Arrays.asList(arrs));
        dialog.show();
    }
    @Override
    public void selectItem(int index, String item) {
        sextv.setText(item);
    }

    /**
     * Reads the form fresh on each submit; getView() is non-null here since only a click on the
     * inflated view leads to this call.
     */
    private PartnershipInfo getViewData() {
        PartnershipInfo mPartner = new PartnershipInfo();
        mPartner.setJoinType(1);
        mPartner.setName(((EditText)getView().findViewById(R.id.courier_name)).getText().toString());
        mPartner.setTel(((EditText)getView().findViewById(R.id.courier_tel)).getText().toString());
        mPartner.setComment(((EditText)getView().findViewById(R.id.courier_comment)).getText().toString());
        mPartner.setArea(((EditText)getView().findViewById(R.id.partner_address)).getText().toString());

        return mPartner;
    }

    private void startWebRuleActivity() {
        Intent intent = new Intent(getActivity(), WebRuleActivity.class);
        intent.putExtra(WebRuleActivity.REWORD_URL, "file:///android_asset/join_courier_clause.html");
        intent.putExtra(WebRuleActivity.TITLE, "申请快递员条件");
        startActivity(intent);
    }

    private void addCourier(PartnershipInfo mCourier) {
        // Stops at the first failed check with a long toast and sends nothing: first isEmpty(),
        // then Validator.isMobile on the phone number.
        if (mCourier.isEmpty()) {
            Toast.makeText(getActivity(),"抱歉，姓名.电话.地区不能为空！",Toast.LENGTH_LONG).show();
            return;
        } else if (!Validator.isMobile(mCourier.getTel())) {
            Toast.makeText(getActivity(),"抱歉，电话号码输入有误！",Toast.LENGTH_LONG).show();
            return;
        }

        ProgressDialogUtil.getInstance().showProgressDialog(getActivity());

        VolleyUtil.getInstance(getActivity()).submitPartnershipInfo(mCourier, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before the attachment check so the dialog is closed even when the
                // fragment has gone.
                ProgressDialogUtil.getInstance().dismissDialog();
                // The reply may arrive after the fragment is detached, when getActivity() is null
                // and the calls below would fail.
                if (getActivity() == null)
                    return;
                try {
                    // Only code "10000" is success: a toast, then the host activity finishes.
                    // Other codes get a message from UserConfigure.getRequestRsStr, and a reply
                    // without a code key shows nothing.
                    if (response.has("code")) {
                        if (response.getString("code").equals("10000")) {
                            ToastUtil.showToast(getActivity(),"申请快递员成功");
                            getActivity().finish();
                        } else {
                            Toast.makeText(getActivity(), UserConfigure.getRequestRsStr(response.getString("code")),Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Any Volley error lands here; after dismissing the dialog, a generic retry toast
                // shows only while attached.
                ProgressDialogUtil.getInstance().dismissDialog();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "网络异常，请稍后重试。",Toast.LENGTH_LONG).show();
            }
        });

    }
}
