/*
 * Collects an application form and submits it to the server with join type 2; its terms page is
 * the asset join_wechat_clause.html. A single click listener set up in onCreateView routes the
 * submit button, the terms link and the sex field. Submitting builds a PartnershipInfo from the
 * text fields in getViewData and validates it in addPartner. It is then posted with VolleyUtil
 * behind a progress dialog that both callbacks close. The sex field is written by ShowWheelDialog
 * when it opens and by selectItem when the dialog reports a choice.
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

public class JoinWechatFragment extends Fragment implements WheelViewDialog.WheelClickListener {

    /**
     * Holds the sex field found in onCreateView; selectItem and ShowWheelDialog require that
     * lookup to have happened first.
     */
    private TextView sextv;
    /**
     * Shared by three views and chosen by id; other ids are ignored by the default branch.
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
        View view = inflater.inflate(R.layout.fragment_join_wechat, null);
        ((TextView) view.findViewById(R.id.join_clause)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) view.findViewById(R.id.join_clause)).setOnClickListener(clickListener);
        ((TextView) view.findViewById(R.id.join_partner)).setOnClickListener(clickListener);
        sextv = (TextView) view.findViewById(R.id.partner_sex);
        sextv.setOnClickListener(clickListener);
        return view;
    }

    @Override
    public void selectItem(int index, String item) {
        // Called by WheelViewDialog through the listener set in ShowWheelDialog; index is not
        // used, only the item text.
        sextv.setText(item);
    }

    /**
     * Each tap on submit reads the current texts; relies on getView(), which is set because the
     * call comes from a click on this view.
     */
    private PartnershipInfo getViewData() {
        PartnershipInfo mPartner = new PartnershipInfo();
        mPartner.setJoinType(2);
        mPartner.setName(((EditText) getView().findViewById(R.id.partner_name)).getText().toString());
        mPartner.setTel(((EditText) getView().findViewById(R.id.partner_phone)).getText().toString());
        mPartner.setComment(((EditText) getView().findViewById(R.id.partner_comment)).getText().toString());
        mPartner.setArea(((EditText) getView().findViewById(R.id.partner_address)).getText().toString());


        return mPartner;
    }

    public void ShowWheelDialog() {
        String[] arrs = {"男", "女"};
        // Shows the first entry right away, so the field is not blank after the dialog opens even
        // if nothing is picked.
        sextv.setText(arrs[0]);
        WheelViewDialog dialog = new WheelViewDialog(getActivity(), R.style.dialog);
        dialog.setTitle(R.string.sex_dialog);
        dialog.setwheelTitle(R.string.sex);
        dialog.setWheelViewListener(this);
        dialog.setDate(Arrays.asList(arrs));
        dialog.show();
    }

    private void startWebRuleActivity() {
        Intent intent = new Intent(getActivity(), WebRuleActivity.class);
        intent.putExtra(WebRuleActivity.REWORD_URL, "file:///android_asset/join_wechat_clause.html");
        intent.putExtra(WebRuleActivity.TITLE, "微站点条件");
        startActivity(intent);
    }

    private void addPartner(PartnershipInfo mPartner) {
        // Two local checks run in order, each ending with its own toast and no request: isEmpty()
        // first, then Validator.isMobile on the phone.
        if (mPartner.isEmpty()) {
            Toast.makeText(getActivity(), "抱歉，姓名.电话.地区不能为空！", Toast.LENGTH_LONG).show();
            return;
        } else if (!Validator.isMobile(mPartner.getTel())) {
            Toast.makeText(getActivity(), "抱歉，电话号码输入有误！", Toast.LENGTH_LONG).show();
            return;
        }

        ProgressDialogUtil.getInstance().showProgressDialog(getActivity());

        VolleyUtil.getInstance(getActivity()).submitPartnershipInfo(mPartner, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Closing the dialog comes before the null check so it does not stay open after a
                // detach.
                ProgressDialogUtil.getInstance().dismissDialog();
                if (getActivity() == null)
                    return;
                try {
                    if (response.has("code")) {
                        // "10000" is the only success code: toast, then finish the host activity.
                        // Other codes are turned into text by UserConfigure.getRequestRsStr, and
                        // no code key means no feedback.
                        if (response.getString("code").equals("10000")) {
                            ToastUtil.showToast(getActivity(),"申请微站点成功");
                            getActivity().finish();
                        } else {
                            Toast.makeText(getActivity(), UserConfigure.getRequestRsStr(response.getString("code")), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the Volley error, then dismisses the dialog and, if still attached, asks
                // the user to retry.
                AppLog.e(error.toString());
                ProgressDialogUtil.getInstance().dismissDialog();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "网络异常，请稍后重试。", Toast.LENGTH_LONG).show();
            }
        });
    }
}
