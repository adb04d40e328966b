/*
 * Collects a partner application form and submits it with join type 3. onCreateView routes clicks
 * on the terms link, the submit button and the sex field to one listener. Submitting passes
 * getViewData's PartnershipInfo to addPartner, which validates it and posts it via VolleyUtil
 * while a progress dialog is shown. Only a success code finishes the host activity; failures leave
 * the form open. The terms link opens join_partner_clause.html in WebRuleActivity.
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
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.ProgressDialogUtil;
import com.beldetro.single.util.ToastUtil;
import com.beldetro.single.util.Validator;
import com.beldetro.single.view.WheelViewDialog;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerFragment extends Fragment implements WheelViewDialog.WheelClickListener {

    /**
     * Looked up once in onCreateView; read by both wheel-dialog methods afterwards.
     */
    private TextView sextv;

    /**
     * Switches on the clicked view's id; unknown ids fall to default and are ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.join_partner:
                    addPartner(getViewData());
                    break;

                case R.id.partner_sex:
                    ShowWheelDialog();
                    break;

                case R.id.join_clause:
                    startWebRuleActivity();
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.partner_fragment, null);
        ((TextView)view.findViewById(R.id.join_clause)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView)view.findViewById(R.id.join_clause)).setOnClickListener(clickListener);
        ((TextView)view.findViewById(R.id.join_partner)).setOnClickListener(clickListener);
         sextv = (TextView)view.findViewById(R.id.partner_sex);
        sextv.setOnClickListener(clickListener);

        return view;
    }
    public  void ShowWheelDialog()
    {
        String[] arrs = {"男", "女"};
        // The field shows the first entry as soon as the dialog opens, before any choice is made.
        sextv.setText(arrs[0]);
        WheelViewDialog dialog = new WheelViewDialog(getActivity(), R.style.dialog);
        dialog.setTitle(R.string.sex_dialog);
        dialog.setwheelTitle(R.string.sex);
        // Routes the chosen entry back to selectItem below.
        dialog.setWheelViewListener(this);
        dialog.setDate(Arrays.asList(arrs));
        dialog.show();
    }
    @Override
    public void selectItem(int index, String item) {
        sextv.setText(item);
    }


    /**
     * Builds a fresh object from the current texts on each submit; getView() is non-null because
     * only the click listener calls this. The area is read through a TextView cast, which an
     * EditText also satisfies.
     */
    private PartnershipInfo getViewData() {
        PartnershipInfo mPartner = new PartnershipInfo();
        mPartner.setJoinType(3);
        mPartner.setName(((EditText)getView().findViewById(R.id.partner_name)).getText().toString());
        mPartner.setTel(((EditText)getView().findViewById(R.id.partner_phone)).getText().toString());
        mPartner.setComment(((EditText)getView().findViewById(R.id.partner_comment)).getText().toString());
        mPartner.setArea(((TextView)getView().findViewById(R.id.partner_address)).getText().toString());

       return mPartner;
    }

    private void startWebRuleActivity() {
        Intent intent = new Intent(getActivity(), WebRuleActivity.class);
        intent.putExtra(WebRuleActivity.REWORD_URL, "file:///android_asset/join_partner_clause.html");
        intent.putExtra(WebRuleActivity.TITLE, "合伙人条件");
        startActivity(intent);
    }

    private void addPartner(PartnershipInfo mPartner) {
        // Rejects in order with a long toast and no request: isEmpty() first, then a failed
        // Validator.isMobile on the phone.
        if (mPartner.isEmpty()) {
            Toast.makeText(getActivity(),"抱歉，姓名.电话.地区不能为空！",Toast.LENGTH_LONG).show();
            return;
        } else if (!Validator.isMobile(mPartner.getTel())) {
            Toast.makeText(getActivity(),"抱歉，电话号码输入有误！",Toast.LENGTH_LONG).show();
            return;
        }

        ProgressDialogUtil.getInstance().showProgressDialog(getActivity());

        VolleyUtil.getInstance(getActivity()).submitPartnershipInfo(mPartner, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed first, so the progress dialog closes whether or not the fragment is
                // still attached.
                ProgressDialogUtil.getInstance().dismissDialog();
                if (getActivity() == null)
                    return;
                try {
                    if (response.has("code")) {
                        // Only "10000" counts as success, followed by finish() on the host
                        // activity; any other code is shown as the text
                        // UserConfigure.getRequestRsStr returns for it.
                        if (response.getString("code").equals("10000")) {
                            ToastUtil.showToast(getActivity(),"申请合伙人成功");
                            getActivity().finish();
                        } else {
                            Toast.makeText(getActivity(), UserConfigure.getRequestRsStr(response.getString("code")),Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    // A JSON failure is only printed; the form stays open with no toast.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are logged through AppLog before the dialog is closed; when
                // still attached, a retry toast is shown.
                AppLog.e(error.toString());

                ProgressDialogUtil.getInstance().dismissDialog();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "网络异常，请稍后重试。",Toast.LENGTH_LONG).show();
            }
        });
    }
}
