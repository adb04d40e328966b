/*
 * Animates the shown text from 0 up to a set number. withNumber stores the target and whether to
 * show it as an integer. start runs a ValueAnimator over the set duration, and the end listener
 * fires after the final value is shown. withNumber has to be called before start, or the count
 * runs to 0.
 */
package com.beldetro.single.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Text view that counts up from 0 to the given number; a float is shown with two decimals.
 */
public class RiseNumberTextView extends TextView implements IRiseNumber {

	private float number;
	/**
	 * Set by whichever withNumber overload was called last; it chooses between whole-number text
	 * and two-decimal text.
	 */
	private boolean isInt;
	private long duration = 1000;
	private EndListener mEndListener;
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");

	public RiseNumberTextView(Context context) {
		super(context);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void withNumber(float number) {
		this.number = number;
		isInt = false;
	}

	@Override
	public void withNumber(int number) {
		this.number = number;
		isInt = true;
	}

	@Override
	public void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
	public void setOnEndListener(EndListener callback) {
		mEndListener = callback;
	}

	@Override
	public void start() {
		// A negative target counts down from 0, so -5 shows 0, -1 and on down to -5.
		ValueAnimator animator = ValueAnimator.ofFloat(0, number);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				// The int cast truncates, so 9.7 is shown as 9. Two-decimal text rounds half-even,
				// which is the DecimalFormat default.
				setText(isInt ? String.valueOf((int) value) : decimalFormat.format(value));
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The last frame may stop short of the target, so the exact number is set at the end.
				setText(isInt ? String.valueOf((int) number) : decimalFormat.format(number));
				if (mEndListener != null) {
					mEndListener.onEndFinish();
				}
			}
		});
		animator.start();
	}

	public interface EndListener {
		void onEndFinish();
	}
}
