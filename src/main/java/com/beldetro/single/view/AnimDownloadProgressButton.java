/*
 * A text button that draws its own rounded background. In the normal state it is a solid pill.
 * While downloading it is a lighter pill, covered from the left by a solid part as wide as the
 * progress. setProgressText animates the drawn fill from its current value to the new one. onDraw
 * paints the background first, and TextView then draws the text on top of it.
 */
package com.beldetro.single.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Button that in state 0 is a plain filled button and in state 1 shows a download: the fill grows
 * with the progress (animated) and the text reads "<text> <progress>%".
 */
public class AnimDownloadProgressButton extends TextView {

    public static final int NORMAL = 0;
    public static final int DOWNLOADING = 1;

    /**
     * Either NORMAL or DOWNLOADING; any other value is drawn the same way as NORMAL.
     */
    private int mState = NORMAL;
    /**
     * The fill in percent as it is currently drawn; it follows the animation, not the last value
     * passed in.
     */
    private float mProgress;
    private ValueAnimator mProgressAnimation;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();

    public AnimDownloadProgressButton(Context context) {
        this(context, null);
    }

    public AnimDownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // The background is drawn in onDraw.
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setState(int state) {
        if (mState != state) {
            mState = state;
            invalidate();
        }
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    /**
     * Shows the text with the percentage and moves the fill from its last value to progress.
     */
    public void setProgressText(String text, float progress) {
        setText(text + " " + (int) progress + "%");
        if (mProgressAnimation != null) {
            mProgressAnimation.cancel();
        }
        // Starting from mProgress, wherever the canceled animation stopped, keeps the fill from
        // jumping. For example, an animation from 40 to 60 canceled at 50 starts again from 50.
        mProgressAnimation = ValueAnimator.ofFloat(mProgress, progress);
        mProgressAnimation.setDuration(300);
        mProgressAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mProgressAnimation.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height makes both ends full semicircles.
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        if (mState == DOWNLOADING) {
            mPaint.setColor(Color.parseColor("#f8b29c"));
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
            canvas.save();
            // Clipping keeps the rounded ends of the darker fill. At progress 25 on a 200 px
            // button it covers 0 to 50 px, and any value above 100 fills the whole width.
            canvas.clipRect(0, 0, getWidth() * Math.min(mProgress, 100) / 100f, getHeight());
            mPaint.setColor(Color.parseColor("#f05528"));
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
            canvas.restore();
        } else {
            mPaint.setColor(Color.parseColor("#f05528"));
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
        // Called last so the text is drawn over the background.
        super.onDraw(canvas);
    }
}
