/*
 * Lets the user edit the goods name, the weight (capped at 50) and a yes/no collect-on-delivery
 * label for an order passed in the "mOrder" extra, then saves them with a recomputed price.
 * initDate must run before initView, because initView fills the fields from mOrder; initDate also
 * reads the price rates from shared preferences. On save, resetOrderDetail checks the weight and
 * getDistancePrice prices the order by weight and distance. The order's fee details are then added
 * and storeDetail sends the update. A response code of "10000" returns RESET_GOOD_DETAIL to the
 * caller and closes the screen.
 */
package com.beldetro.single.ui.activity.salesman;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.net.entity.OrderInfo;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.util.Constant;
import com.beldetro.single.util.DealSecondClickUtil;
import com.beldetro.single.util.PhoneUtil;
import com.beldetro.single.util.SharedPreferencesUtils;
import com.beldetro.single.util.ToastUtil;
import com.beldetro.single.view.IOSDialog;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class ResetGooddetailActivity extends BaseActivity implements View.OnClickListener {
	private OrderInfo mOrder;
	private EditText goodet;
	private EditText weightet;
	private TextView isdaopay;
	/**
	 * The starting price and the per-unit rates are read in initDate and used only by
	 * getDistancePrice.
	 */
	private double startPrice;
	private double distanceRate;
	private double weightRate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetgooddetail);
		initDate();
		initView();
	}

	private void initView() {
		goodet = (EditText) findViewById(R.id.goodet);
		weightet = (EditText) findViewById(R.id.weightet);
		isdaopay = (TextView) findViewById(R.id.isdaopay);
		goodet.setText(mOrder.getGoodName());
		weightet.setText(mOrder.getWeight() + "");
		// An isToPay of 0 shows 否 and any other value shows 是; resetOrderDetail later turns the
		// label text back into 1 or 0.
		isdaopay.setText(mOrder.getIsToPay() == 0 ? "否" : "是");
		findViewById(R.id.revert_ly).setOnClickListener(this);
		findViewById(R.id.register_back).setOnClickListener(this);
		findViewById(R.id.store).setOnClickListener(this);
		weightet.addTextChangedListener(watcher);
	}

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String fee = s + "";
			// A lone "." or nothing is not a number yet and is left as typed.
			if (PhoneUtil.isFloat(fee)) {
				if (Double.parseDouble(s + "") > 50.0) {
					// Setting the text calls this watcher again, but "50.0" is not above 50, so it
					// stops after one round.
					weightet.setText("50.0");
					ToastUtil.showToast(ResetGooddetailActivity.this, "重量不能超过50kg");
				}
			}
		}
	};

	private void initDate() {
		mOrder = (OrderInfo) getIntent().getSerializableExtra("mOrder");
		if (mOrder != null) {

			// The second argument is the value used when nothing is stored under the key; the
			// strings are parsed as doubles just below.
			Object startobj = SharedPreferencesUtils.getParam(ResetGooddetailActivity.this, "fast_starting_price", "15.00");
			Object distanceObj = SharedPreferencesUtils.getParam(ResetGooddetailActivity.this, "fast_distance_km", "1.80");
			Object weightObj = SharedPreferencesUtils.getParam(ResetGooddetailActivity.this, "fast_weigth_kg", "1.80");
			startPrice = Double.parseDouble(startobj.toString());
			distanceRate = Double.parseDouble(distanceObj.toString());
			weightRate = Double.parseDouble(weightObj.toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back:
			// Hides the keyboard from whichever field has focus before the activity goes away.
			InputMethodManager imml = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (goodet.hasFocus()) {
				imml.hideSoftInputFromWindow(goodet.getWindowToken(), 0);
			} else if (weightet.hasFocus()) {
				imml.hideSoftInputFromWindow(weightet.getWindowToken(), 0);
			}
			finish();
			break;
		case R.id.store:
			// A second tap in quick succession is ignored, so one tap sends one update.
			if (!DealSecondClickUtil.isFastDoubleClick()) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (goodet.hasFocus()) {
					imm.hideSoftInputFromWindow(goodet.getWindowToken(), 0);
				} else if (weightet.hasFocus()) {
					imm.hideSoftInputFromWindow(weightet.getWindowToken(), 0);
				}
				resetOrderDetail();
			}
			break;
		case R.id.revert_ly:
			showbooleanDialog();
			break;

		default:
			break;
		}
	}

	private void resetOrderDetail() {
		// "#.00" always prints two decimals and no leading zero: 52.32 stays "52.32", 16.8 becomes
		// "16.80" and 0.5 becomes ".50".
		DecimalFormat df = new DecimalFormat("#.00");
		// an empty, unreadable (a lone ".") or zero weight is rejected before it is parsed for the price
		if (!PhoneUtil.isFloat(weightet.getText().toString()) || (Double.parseDouble(weightet.getText().toString())==0)) {
			ToastUtil.showToast(this, "货物总量不能为空");
			return;
		}
		double distancePrice;
		double lastPrice;
		distancePrice = getDistancePrice(Double.parseDouble(weightet.getText().toString()), mOrder.getDistance());
		// Adds the order's goods increase fee and insurance fee and subtracts the member discount;
		// for example, 52.32 + 3 + 2 - 5 gives 52.32.
		lastPrice = distancePrice+mOrder.getFeeDetail().getGoodsFeeIncrease() //增值费
		+ mOrder.getFeeDetail().getInsuranceFee()  //保险费
		- mOrder.getFeeDetail().getVipMinusFee();  //会员折扣
		
		// Maps the label back to the flag sent to the server: 是 is 1 and any other text is 0.
		int isDao = isdaopay.getText().toString().equals("是") ? 1 : 0;
		storeDetail(df.format(distancePrice),df.format(lastPrice),weightet.getText().toString(),isDao);
	}

	public void storeDetail(final String distancePrice , final String lastPrice,final String weight, final int isDao) {
		// No request is sent once the activity is closing.
		if (!isFinishing()) {
			VolleyUtil.getInstance(this).updateOrderInfo(mOrder.getId(), distancePrice, lastPrice, weight,
					goodet.getText().toString(), isDao, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// Only this code closes the screen. Any other code leaves it open
								// with no message, and a missing "code" key raises the exception
								// that is shown as a failed-save toast.
								if (response.get("code").equals("10000")) {
									setResult(Constant.StartActivityCode.RESET_GOOD_DETAIL, new Intent());
									finish();
								}
							} catch (Exception e) {
								ToastUtil.showToast(ResetGooddetailActivity.this, "保存失败，请稍后重试。");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
		}
	}

	private void showbooleanDialog() {
		IOSDialog iosdialog = new IOSDialog(this);
		// Both items write the chosen text into the label that resetOrderDetail reads.
		iosdialog.setItemTextTwo("是", "否");
		iosdialog.setListener(iosDialogListener);
		iosdialog.show();
	}

	IOSDialog.IOSDialogListener iosDialogListener = new IOSDialog.IOSDialogListener() {
		@Override
		public void item1(String choice) {
			isdaopay.setText(choice);
		}

		@Override
		public void item2(String choice) {
			isdaopay.setText(choice);
		}
	};

	/**
	 * 根据距离计算费用
	 * @param distance
	 *            单位(m) 1000为1公里
	 * 
	 * @return 费用 单位 人民币(元)
	 */
	public double getDistancePrice(double weigtht, long distance) {
		// Up to 5 kg and up to 5000 m costs only the starting price; with the default rates, 3 kg
		// over 4000 m gives 15.
		double distanceP = 0;
		if (weigtht <= 5 && distance <= 5000) {
			distanceP = startPrice;
		} else {
			double weightPrice = 0;
			if (weigtht > 5) {
				// Only the weight above 5 kg and the distance above 5000 m are charged extra, and
				// the distance rate is per 1000 m.
				weightPrice = (weigtht - 5) * weightRate;
			}

			double distanceExtraPrice = 0;
			if (distance > 5000) {
				distanceExtraPrice = (distance - 5000) * distanceRate / 1000;
			}

			// With the default rates, 8 kg over 30000 m gives 3 × 1.8 = 5.4, plus 25000 × 1.8 /
			// 1000 = 45, plus 15, so 65.4.
			distanceP = weightPrice + distanceExtraPrice;
			distanceP += startPrice;
			// The discount bands are tried in order and only the first match applies.
			if (20000 < distance && distance <= 50000) {
				// The discount scales the whole sum, starting price included, so the 65.4 above at
				// 30000 m becomes 52.32; no discount applies up to 20000 m.
				distanceP = distanceP * 0.8;
			} else if (distance > 50000 && distance <= 200000) {
				distanceP = distanceP * 0.5;
			} else if (distance > 200000 && distance <= 500000) {
				distanceP = distanceP * 0.4;
			} else if (distance > 500000) {
				distanceP = distanceP * 0.3;
			}
		}
		return distanceP;
	}

}
