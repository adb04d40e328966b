// Stand-in for the SlidingMenu library: a layer attached over the activity's content that holds
// the menu view and slides it in from the left over a dimmed backdrop.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private final View backdrop;
    private final LinearLayout slider;
    private final FrameLayout menuFrame;
    private final View shadow;
    private int behindOffset;
    private float fadeDegree;
    private boolean showing;

    public SlidingMenu(Activity activity) {
        super(activity);
        backdrop = new View(activity);
        backdrop.setBackgroundColor(Color.BLACK);
        backdrop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
        addView(backdrop, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        slider = new LinearLayout(activity);
        menuFrame = new FrameLayout(activity);
        menuFrame.setClickable(true);
        slider.addView(menuFrame, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        shadow = new View(activity);
        slider.addView(shadow, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        addView(slider, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        setVisibility(GONE);
    }

    /**
     * Both calls are ignored, so no drag ever opens the menu. In the library, these calls set the
     * menu's side and the area a drag can start from.
     */
    public void setMode(int mode) { }
    public void setTouchModeAbove(int touchMode) { }
    public void setFadeDegree(float degree) { fadeDegree = degree; }

    public void setShadowWidthRes(int resId) {
        shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadow.setBackgroundResource(resId);
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setMenu(int layoutResId) {
        menuFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, true);
    }

    /**
     * slideStyle is ignored and this view is laid over the content. In the library,
     * SLIDING_CONTENT slides the content aside to reveal the menu behind it.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        menuFrame.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean isMenuShowing() {
        return showing;
    }

    public void toggle() {
        if (showing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        showing = true;
        setVisibility(VISIBLE);
        bringToFront();
        int width = ((View) getParent()).getWidth() - behindOffset + shadow.getLayoutParams().width;
        slider.animate().cancel();
        slider.setTranslationX(-width);
        slider.animate().translationX(0).setDuration(250);
        backdrop.setAlpha(0);
        backdrop.animate().alpha(fadeDegree).setDuration(250);
    }

    public void showContent() {
        showing = false;
        slider.animate().cancel();
        slider.animate().translationX(-slider.getWidth()).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!showing) {
                    setVisibility(GONE);
                }
            }
        });
        backdrop.animate().alpha(0).setDuration(250);
    }
}
