/*
 * Shows five order lists in a ViewPager under a row of five header texts, with an indicator image
 * one fifth of the screen wide that sits under the current tab through its left margin. onCreate
 * must run initView, then initTabLineWidth, then initData, because sizing the line and choosing
 * the start tab both read mImageView and screenWidth. Taps on a header and page swipes both move
 * the pager and the indicator, and they share currentIndex. During a swipe, onPageScrolled slides
 * the indicator between two neighbouring tabs.
 */
package com.beldetro.single.ui.activity.salesman;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.single.R;
import com.beldetro.single.ui.adapter.ViewPagerAdapter;
import com.beldetro.single.ui.fragment.salesman.AllOrderFragment;
import com.beldetro.single.ui.fragment.salesman.AlreadySignOrderListFragment;
import com.beldetro.single.ui.fragment.salesman.NotReceivingFragment;
import com.beldetro.single.ui.fragment.salesman.ReceivedFragment;
import com.beldetro.single.ui.fragment.salesman.WaitingPayFragment;

import java.util.ArrayList;

public class ReceivingActivity extends FragmentActivity {
	protected static final String TAG = ReceivingActivity.class.getSimpleName();
	/**
	 * Index of the shown tab, 0 to 4; onPageScrolled compares it with the scroll position to tell
	 * which way a swipe runs.
	 */
	private int currentIndex = 0;
	/*
	 * fragments*/
	private AllOrderFragment AllFragment;//1全部
	private NotReceivingFragment mNotReceivingFragment;//2待揽件
	private WaitingPayFragment waitPayFragment;//3待支付
	private ReceivedFragment WaitingReceivedFragment;//4待收货
	private AlreadySignOrderListFragment AlreadySignFragment;//5已签收
	/*
	 * views*/
	private ViewPager mViewPager;
	private ImageView mImageView;
	/**
	 * Filled in initView in the same order as the fragment list, so array index, pager page and
	 * click index all agree.
	 */
	private TextView[] TopTexts = new TextView[5];

	/*
	 * other */
	private ArrayList<Fragment> fragments;
	private ViewPagerAdapter mAdapter;

	private int screenWidth;
	/**
	 * Left margin the indicator had before the latest setLine call.
	 */
	private int distance = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_receive);
		initView();
		initTabLineWidth();
		initData();
		setListener();

	}

	/*
	 * 
	 * 设置监听事件*/
	private void setListener() {
		// The click handler below maps each header id to a pager page; the back view closes the
		// activity instead.
		for (TextView mText : TopTexts) {
			mText.setOnClickListener(onClickListener);
		}
		findViewById(R.id.receiving_back).setOnClickListener(onClickListener);
	}

	/*
	 * 监听点击事件 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = 0;
			switch (v.getId()) {
			case R.id.app_order_list:
				index = 0;
				break;
			case R.id.waiting_fragment:
				index = 1;
				break;
			case R.id.waiting_pay_fragment:
				index = 2;
				break;
			case R.id.waiting_sgin_fragment:
				index = 3;
				break;
			case R.id.received_fragment:
				index = 4;
				break;
			case R.id.receiving_back:
				finish();
				return;
			// An id not listed above leaves index at 0 and shows the first tab.
			default:
				break;
			}
			// When the page differs, this also fires onPageSelected, which sets currentIndex and
			// the indicator as well.
			mViewPager.setCurrentItem(index);
			handleClickListener(index);
		}
	};

	private void handleClickListener(int index) {
		// The indicator ends where the last call, setLine(index), puts it; currentIndex is
		// rewritten only when the tab changes.
		if (currentIndex != index) {
			int difference = index - currentIndex;
			setLine(difference);
			currentIndex = index;
		}
		setLine(index);

	}

	/**
	 * Puts the line under tab index, one fifth of the width per tab.
	 */
	private void setLine(int index) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
		distance = lp.leftMargin;
		// The division is done first, in integers: on a 1080-pixel screen each tab is 216, so
		// index 3 gives 648. On widths not divisible by 5, the leftover pixels stay to the right
		// of the last tab.
		lp.leftMargin = screenWidth / 5 * index;
		mImageView.setLayoutParams(lp);
	}

	/**
	 * 初始化数据,绑定适配器,设置监听事件
	 */
	private void initData() {
		fragments = new ArrayList<Fragment>();
		AllFragment = new AllOrderFragment();
		mNotReceivingFragment = new NotReceivingFragment();
		waitPayFragment = new WaitingPayFragment();
		WaitingReceivedFragment = new ReceivedFragment();
		AlreadySignFragment = new AlreadySignOrderListFragment();
		fragments.add(AllFragment);
		fragments.add(mNotReceivingFragment);
		fragments.add(waitPayFragment);
		fragments.add(WaitingReceivedFragment);
		fragments.add(AlreadySignFragment);
		// The order of the list fixes the page numbers that the header clicks and the "index"
		// extra refer to.
		mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapter);
		// This runs after setAdapter, so setCurrentItem has pages to pick from.
		setSelectedFragment();
		mViewPager.setOnPageChangeListener(onPageChangeListener);
	}

	private void setSelectedFragment() {
		currentIndex = getDefaultValue();
		mViewPager.setCurrentItem(currentIndex);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
		lp.leftMargin = currentIndex * (screenWidth / 5);
		mImageView.setLayoutParams(lp);
	}

	private int getDefaultValue() {
		Bundle bundle = getIntent().getExtras();
		// With no extras the first tab is shown, and Bundle.getInt also gives 0 when "index" is
		// missing.
		return bundle != null ? bundle.getInt("index") : 0;

	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			currentIndex = position;
			setLine(position);

		}

		@Override
		public void onPageScrolled(int position, float pFraction, int positionOffsetPixels) {
			// position is the left page of the pair on screen, and pFraction (0 to 1) is how far
			// the view has moved toward position + 1.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
			switch (position) {
			case 0:
				// Moving from the current tab toward the next one, the line starts at its tab and
				// moves right by pFraction of a tab; at width 1080, currentIndex 0 and pFraction
				// 0.5 give 108.
				if (currentIndex == 0) {
					lp.leftMargin = (int) (pFraction * (screenWidth * 1.0 / 5) + currentIndex
							* (screenWidth / 5));
				} else if (currentIndex == 1) {
					// Moving from currentIndex back to the tab before it: at width 1080,
					// currentIndex 1 and pFraction 0.25 give -0.75 × 216 + 216 = 54, and the
					// margin reaches 0 as pFraction falls to 0.
					lp.leftMargin = (int) (-(1 - pFraction) * (screenWidth * 1.0 / 5) + currentIndex
							* (screenWidth / 5));
				}
				break;
			case 1:
				if (currentIndex == 1) {
					lp.leftMargin = (int) (pFraction * (screenWidth * 1.0 / 5) + currentIndex
							* (screenWidth / 5));
				} else if (currentIndex == 2) {
					lp.leftMargin = (int) (-(1 - pFraction) * (screenWidth * 1.0 / 5) + currentIndex
							* (screenWidth / 5));
				}
				break;
			case 2:
				if (currentIndex == 2) {
					lp.leftMargin = (int) (pFraction * (screenWidth * 1.0 / 5) + currentIndex
							* (screenWidth / 5));
				} else if (currentIndex == 3) {
					lp.leftMargin = (int) (-(1 - pFraction) * (screenWidth * 1.0 / 5) + currentIndex
							* (screenWidth / 5));
				}
				break;
			case 3:
				if (currentIndex == 3) {
					lp.leftMargin = (int) (pFraction * (screenWidth * 1.0 / 5) + currentIndex
							* (screenWidth / 5));
				} else if (currentIndex == 4) {
					lp.leftMargin = (int) (-(1 - pFraction) * (screenWidth * 1.0 / 5) + currentIndex
							* (screenWidth / 5));
				}
				break;
			// Position 4 has no page to its right, so the margin is left as it is.
			default:
				break;
			}

			mImageView.setLayoutParams(lp);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/*
	 * 初始化坐标*/
	private void initTabLineWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width in pixels of the default display; every tab position is derived from it.
		screenWidth = dm.widthPixels;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
		// Sizes the indicator to one tab so it covers exactly one header.
		lp.width = screenWidth / 5;
		mImageView.setLayoutParams(lp);
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager_print);
		mImageView = (ImageView) findViewById(R.id.red_line_horizontal);
		TopTexts[0] = (TextView) findViewById(R.id.app_order_list);
		TopTexts[1] = (TextView) findViewById(R.id.waiting_fragment);
		TopTexts[2] = (TextView) findViewById(R.id.waiting_pay_fragment);
		TopTexts[3] = (TextView) findViewById(R.id.waiting_sgin_fragment);
		TopTexts[4] = (TextView) findViewById(R.id.received_fragment);
	}

}
