/*
 * Hosts three order-status pages in a ViewPager under a row of three tab labels. A red underline,
 * one third of the screen wide, follows the selected tab, and the starting page comes from the
 * "index" intent extra. Tab taps, page selection and in-progress swipes all move the underline by
 * changing its left margin, while currentIndex records which tab that margin belongs to. The
 * description text below the tabs is updated through a Handler message whose what value is the
 * page index.
 */
package com.beldetro.single.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.beldetro.single.R;
import com.beldetro.single.ui.adapter.ViewPagerAdapter;
import com.beldetro.single.ui.fragment.AlreadySignFragment;
import com.beldetro.single.ui.fragment.OrderTransitFragment;
import com.beldetro.single.ui.fragment.ToBeTakenFragment;

import java.util.ArrayList;

public class OrderInfoActivity extends FragmentActivity {
	
	protected static final String TAG = OrderInfoActivity.class.getSimpleName();

	private ImageView mImageView;// 动画图片 , 横线
	
	private TextView toBeTaken, orderTransit, alreadySign, describe;
	/**
	 * Set in initTabLineWidth; every settled underline position is a multiple of screenWidth / 3.
	 */
	private int screenWidth;// 屏幕宽度
	/**
	 * Expected to be 0 to 2, matching fragment order. Other values highlight no tab and leave the
	 * description unset.
	 */
	private int inComingValue;// orderInfoList传入的头标摆在value值
	private ViewPager mViewPager;
	private ArrayList<Fragment> fragments;
	private ToBeTakenFragment mToBeTakenFragment;
	private OrderTransitFragment mOrderTransitFragment;
	private AlreadySignFragment mAlreadySignFragment;
	/**
	 * Tab the underline currently rests on. Each move is computed as a difference from it, and it
	 * is updated afterwards.
	 */
	private int currentIndex;
	private ViewPagerAdapter mAdapter;
	/**
	 * Scratch copy of the left margin, taken in setLine before it is shifted.
	 */
	private int distance = 0;
	
	/**
	 * Created on the main thread, so messages are handled there. what values 0, 1 and 2 pick the
	 * to_be_taken, order_transit and already_sign strings.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0 : 
				describe.setText(getResources().getString(R.string.to_be_taken));
				break;
			case 1 : 
				describe.setText(getResources().getString(R.string.order_transit));
				break;
			case 2: 	
				describe.setText(getResources().getString(R.string.already_sign));
				break;
			}
			
		}; 

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_info);
		inComingValue = getIntent().getIntExtra("index", 0);
		// Order matters: initView finds the views, initTabLineWidth needs mImageView and sets
		// screenWidth, and initData uses screenWidth to place the underline for the starting page.
		initView();
		initTabLineWidth();
		initData();
		setListener();
	}

	private void setListener() {
		toBeTaken.setOnClickListener(onClickListener);
		alreadySign.setOnClickListener(onClickListener);
		orderTransit.setOnClickListener(onClickListener);
	}

	private void initData() {

		fragments = new ArrayList<Fragment>();
		mAlreadySignFragment = new AlreadySignFragment();
		mToBeTakenFragment =new ToBeTakenFragment();
		mOrderTransitFragment = new OrderTransitFragment();
		// The order of these adds defines page indices 0, 1 and 2, which the tabs, the handler and
		// the margin math all rely on.
		fragments.add(mToBeTakenFragment);
		fragments.add(mOrderTransitFragment);
		fragments.add(mAlreadySignFragment);
		mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapter);
		// The page listener is attached only after the starting page is set, so that first
		// setCurrentItem does not pass through onPageSelected.
		setSelectedFragment();
		mViewPager.setOnPageChangeListener(onPageChangeListener);

	}
	// 根据传过来的index来决定显示哪个片段
	private void setSelectedFragment() {
		mViewPager.setCurrentItem(inComingValue);
		currentIndex = inComingValue;
		LayoutParams lp = (LayoutParams) mImageView.getLayoutParams();
		// Example: on a 1080 px wide screen, index 2 gives a leftMargin of 720.
		lp.leftMargin = inComingValue * (screenWidth / 3);
		mImageView.setLayoutParams(lp);
		if (inComingValue == 0) {
			toBeTaken.setTextColor(Color.RED);
			describe.setText(getResources().getString(R.string.to_be_taken));
		} else if (inComingValue == 1) {
			orderTransit.setTextColor(Color.RED);
			describe.setText(getResources().getString(R.string.order_transit));
		} else if (inComingValue == 2) {
			alreadySign.setTextColor(Color.RED);
			describe.setText(getResources().getString(R.string.already_sign));
		} 
	}
	
	/**
	 * 头标点击监听事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int index = 0;
			switch (view.getId()) {
			case R.id.to_be_taken_text:
				index = 0;
				break;
			case R.id.order_transit_text:
				index = 1;
				break;
			case R.id.already_sign_text:
				index = 2;
				break;
			}
			mViewPager.setCurrentItem(index);
			// If the page listener has already moved currentIndex to index during setCurrentItem,
			// this call sees no change and leaves the underline alone. Otherwise it performs the
			// move itself.
			handleClickListener(index);
		}
	};
	/**
	 * 头标点击事件处理
	 * 
	 * @param index
	 */
	protected void handleClickListener(int index) {
		if (index != currentIndex) {// 防止当翻页后再次点击以前的头标时,图片再次回去
			resetTextView();// 恢复头标颜色为黑色
			// Example: going from tab 2 to tab 0 gives a difference of -2, which shifts the
			// underline left by two thirds of the screen.
			int difference = index - currentIndex;
			setLine(difference);// 设置红线, 红线动画,
			currentIndex = index;// 恢复索引;
			// 必须在下面修改头标的颜色, 因为恢复时(resetTextView()), 会恢复最新的索引;
			sendMessage(index);
			switch (index) {
			case 0:
				toBeTaken.setTextColor(Color.RED);
				break;
			case 1:
				orderTransit.setTextColor(Color.RED);
				break;
			case 2:
				alreadySign.setTextColor(Color.RED);
				break;
			}

		}
	}

	/**
	 * ViewPager改变状态时调用
	 */
	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			resetTextView();

			switch (position) {
			case 0:
				toBeTaken.setTextColor(Color.RED);
				sendMessage(position);
				break;
			case 1:
				orderTransit.setTextColor(Color.RED);
				sendMessage(position);
				break;
			case 2:
				alreadySign.setTextColor(Color.RED);
				sendMessage(position);
				break;
			default:
				break;
			}
			// The margin shifts by whole thirds from its current value, then currentIndex is
			// updated so later scroll math starts from the new tab.
			setLine(position - currentIndex);
			currentIndex = position;
		}

		// 根据ViewPager滑动百分比与currentIndex算出红线要偏移的位置
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			LayoutParams lp = (LayoutParams) mImageView.getLayoutParams();

			// position is the left page of the pair on screen, and positionOffset runs from 0 to 1
			// toward the right page. The margin is interpolated from the settled tab's slot.
			if (currentIndex == 0 && position == 0) {// 0->1(偏移)
				lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex
						* (screenWidth / 3));
			} else if (currentIndex == 1 && position == 0) {// 1->0(向左, 偏移负值)
				// Example: with a width of 1080, currentIndex 1, position 0 and offset 0.25, the
				// margin is -0.75 * 360 + 360 = 90, a quarter of the way from tab 0 toward tab 1.
				lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + currentIndex
						* (screenWidth / 3));
			} else if (currentIndex == 1 && position == 1) {// 1->2(向右);
				lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex
						* (screenWidth / 3));
			} else if (currentIndex == 2 && position == 1) {// 2->1(向左);
				lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + currentIndex
						* (screenWidth / 3));
			}
			// For any other pair of currentIndex and position, leftMargin keeps its previous value
			// when the params are set again.
			mImageView.setLayoutParams(lp);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	};
	
	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		toBeTaken = (TextView) findViewById(R.id.to_be_taken_text);
		alreadySign = (TextView) findViewById(R.id.already_sign_text);
		orderTransit = (TextView) findViewById(R.id.order_transit_text);
		mImageView = (ImageView) findViewById(R.id.red_line_hori);
		describe = (TextView) findViewById(R.id.content_describe);
	}

	/**
	 * Moves the underline by a number of thirds relative to its present margin rather than to an
	 * absolute slot. Example: a margin of 360 with difference 1 on a 1080 px screen gives 720.
	 */
	private void setLine(int difference) {
		LayoutParams lp = (LayoutParams) mImageView.getLayoutParams();
		// 动画, 看左边距变了多少
		distance = lp.leftMargin;
		lp.leftMargin = screenWidth / 3 * difference + distance;
		mImageView.setLayoutParams(lp);
	}

	/**
	 * Going through the handler sets the description on a later pass of the main loop instead of
	 * immediately.
	 */
	protected void sendMessage(int position) {
		Message msg = Message.obtain();
		msg.what = position;
		handler.sendMessage(msg);
	}

	private void resetTextView() {
		toBeTaken.setTextColor(Color.BLACK);
		orderTransit.setTextColor(Color.BLACK);
		alreadySign.setTextColor(Color.BLACK);
	}

	private void initTabLineWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		LayoutParams lp = (LayoutParams) mImageView.getLayoutParams();
		// The underline is as wide as one tab, a third of the display width in pixels.
		lp.width = screenWidth / 3;
		mImageView.setLayoutParams(lp);
	}
}
