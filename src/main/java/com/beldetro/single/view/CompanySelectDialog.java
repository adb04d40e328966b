/*
 * Shows express companies on one wheel and reports the chosen company's name and id to a
 * registered listener. The constructor inflates the layout and wires the wheel and button
 * listeners. setExpressCompanyInfos fills companyNames and companyInfos, and onCreate, run on
 * first show, builds the wheel adapter from companyNames. onChanged keeps the wheel position in
 * newValue, and the confirm button uses it to index companyInfos before dismissing.
 */
package com.beldetro.single.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gc.materialdesign.wheel.ArrayWheelAdapter;
import com.gc.materialdesign.wheel.OnWheelChangedListener;
import com.gc.materialdesign.wheel.WheelView;
import com.beldetro.single.R;
import com.beldetro.single.net.entity.ExpressCompanyInfo;

import java.util.List;

public class CompanySelectDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener {

	protected String[] companyNames;
	private WheelView companyWheel;

	private TextView mBtnConfirm;

	private CompanySelectDialogListener listener;

	/**
	 * Current wheel index, set by onChanged; it starts at 0, so confirming without turning the
	 * wheel picks the first company.
	 */
	private int newValue;

	private List<ExpressCompanyInfo> companyInfos;

	private Context mContext;

	public CompanySelectDialog(Context context) {
		super(context, R.style.ActionSheetDialogStyle);
		mContext = context;
		init();
	}

	public void setCompanySelectDialogListener(CompanySelectDialogListener listener) {
		this.listener = listener;
	}

	private void init() {
		// The layout is set here in the constructor so setUpViews can find its views; the company
		// wheel is the view with id id_province.
		setContentView(R.layout.activity_addressselect);
		setUpViews();
		setUpListener();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = this.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		// Both sizes are set after super.onCreate so the dialog window fills the screen.
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(lp);
		setUpData();
	}

	// 加载view操作
	private void setUpViews() {
		companyWheel = (WheelView) findViewById(R.id.id_province);
		mBtnConfirm = (TextView) findViewById(R.id.btn_confirm);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	/**
	 * Must be called before the dialog is first shown, because onCreate builds the wheel adapter
	 * only once from companyNames. Wheel index i matches companyInfos index i.
	 */
	public void setExpressCompanyInfos(List<ExpressCompanyInfo> companyInfos) {
		this.companyInfos = companyInfos;
		companyNames = new String[companyInfos.size()];
		for (int i = 0; i < companyInfos.size(); i++) {
			companyNames[i] = companyInfos.get(i).getName();
		}
	}

	// 给wheelview加上监听
	private void setUpListener() {
		companyWheel.addChangingListener(this);
		mBtnConfirm.setOnClickListener(this);
	}

	// wheel加载数据
	private void setUpData() {
		// Without names the wheel gets no adapter, and because onCreate runs only once, names set
		// after the first show are not displayed.
		if (companyNames != null) {
			companyWheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext, companyNames));
			// 设置可见条目数量
			companyWheel.setVisibleItems(7);
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		this.newValue = newValue;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Cancel only dismisses and never calls the listener.
			case R.id.cancel:
				dismiss();
				break;
			case R.id.btn_confirm:
				showSelectedResult();
				break;
		}
	}

	private void showSelectedResult() {
		if (listener != null && companyInfos != null) {
			// Name and id both come from the entry at the wheel index; for example, index 2
			// reports the third company's name and id.
			listener.companySelected(companyInfos.get(newValue).getName(), companyInfos.get(newValue).getId());
		}
		// dismiss runs even when no listener or list is set, so confirm always closes the dialog.
		dismiss();
	}

	public interface CompanySelectDialogListener {
		void companySelected(String companyName, int companyId);
	}

}
