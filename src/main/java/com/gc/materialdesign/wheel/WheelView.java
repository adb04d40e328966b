/*
 * A vertical picker that draws its adapter's items itself instead of holding them as child views.
 * onDraw draws the current item in a middle band and its neighbours above and below it, all
 * shifted by scrollOffset. Drags and flings both go through doScroll, which turns whole item
 * heights of offset into a change of currentItem and notifies the listeners. computeScroll runs
 * the fling through the Scroller and then a short scroll that brings the offset back to zero.
 */
package com.gc.materialdesign.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel showing the items of a WheelViewAdapter, the current one in a highlighted band in
 * the middle and the others faded. It scrolls and flings by touch and always comes to rest on an
 * item.
 */
public class WheelView extends View {

    private WheelViewAdapter viewAdapter;
    /**
     * The number of rows the view asks for in onMeasure; onDraw also draws one extra item beyond
     * each edge of that window.
     */
    private int visibleItems = 5;
    private int currentItem = 0;
    /** How far the items are moved from their resting place, in pixels; down is positive. */
    private float scrollOffset;
    private final int itemHeight;
    /**
     * Reusable item views, indexed by item position modulo the array length. The size of
     * visibleItems + 4 makes sure that the at most visibleItems + 3 items drawn at once never
     * share a slot.
     */
    private View[] cache = new View[0];

    private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private float downY, lastY;
    /**
     * The Scroller position already applied, so each computeScroll step passes on only the change
     * since the previous step.
     */
    private int lastScrollY;
    /**
     * Set on the first move past the touch slop and cleared only after the wheel has settled; a
     * tap with no movement does not set it.
     */
    private boolean isScrollingPerformed;
    private boolean isTouching;
    private Paint bandPaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        scroller = new Scroller(context);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        cache = new View[visibleItems + 4];
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        cache = new View[visibleItems + 4];
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // The index is clamped into range, so -3 selects item 0, and 99 selects item 9 on a
        // 10-item adapter.
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        scrollOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    private void changeCurrentItem(int index) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        // The top of the middle band: with a height of 200 px and 40 px rows it is 80.
        int centerTop = (getHeight() - itemHeight) / 2;
        bandPaint.setColor(Color.parseColor("#f2f2f2"));
        canvas.drawRect(0, centerTop, width, centerTop + itemHeight, bandPaint);
        bandPaint.setColor(Color.parseColor("#dddddd"));
        canvas.drawLine(0, centerTop, width, centerTop, bandPaint);
        canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, bandPaint);
        if (viewAdapter == null) {
            return;
        }
        // One extra item on each side fills the gap that scrollOffset opens at the edges during a
        // drag.
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= viewAdapter.getItemsCount()) {
                continue;
            }
            int slot = i % cache.length;
            View item = viewAdapter.getItem(i, cache[slot], null);
            cache[slot] = item;
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            // The item is measured and laid out at the origin by hand because it is not a child
            // view; the canvas translation then moves it into place.
            item.layout(0, 0, width, itemHeight);
            int saveCount = canvas.save();
            // Places each row by its distance from the band times the item height, plus the drag.
            // With 40 px rows, the band top at 80 and an offset of -15, item current+1 lands at
            // 105.
            canvas.translate(0, centerTop + (i - currentItem) * itemHeight + scrollOffset);
            if (i != currentItem) {
                // Every item except the current one is drawn through a layer with alpha 100 out of
                // 255, about 40 percent.
                canvas.saveLayerAlpha(0, 0, width, itemHeight, 100);
            }
            item.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                isTouching = true;
                downY = lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement within the touch slop is not scrolled, so a plain tap does not nudge
                // the wheel.
                if (!isScrollingPerformed && Math.abs(event.getY() - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    isScrollingPerformed = true;
                }
                if (isScrollingPerformed) {
                    doScroll(event.getY() - lastY);
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                if (isScrollingPerformed) {
                    velocityTracker.computeCurrentVelocity(1000);
                    lastScrollY = 0;
                    // The fling starts from 0 with practically unbounded limits. Its positions are
                    // passed as deltas through doScroll, whose clamps at the first and last item
                    // stop the wheel.
                    scroller.fling(0, 0, 0, (int) velocityTracker.getYVelocity(), 0, 0,
                            -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    invalidate();
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    /**
     * Moves the items by dy and makes the item nearest the band the current one; the wheel stops
     * at its first and last item.
     */
    private void doScroll(float dy) {
        int count = viewAdapter.getItemsCount();
        scrollOffset += dy;
        // Rounding picks the nearest item. With 40 px rows an offset of 50 gives a shift of 1 and
        // leaves an offset of 10, so the item above the old one becomes current.
        int shift = Math.round(scrollOffset / itemHeight);
        int newItem = currentItem - shift;
        if (newItem < 0) {
            // At either end the shift is cut to the distance that can be reached: from item 2 with
            // newItem at -1, the shift becomes 2 and item 0 becomes current.
            shift = currentItem;
            newItem = 0;
        } else if (newItem >= count) {
            shift = currentItem - (count - 1);
            newItem = count - 1;
        }
        scrollOffset -= shift * itemHeight;
        // The first item cannot be pulled down below the band, and the last item cannot be pushed
        // up above it, so any offset past an end is dropped.
        if ((newItem == 0 && scrollOffset > 0) || (newItem == count - 1 && scrollOffset < 0)) {
            scrollOffset = 0;
        }
        changeCurrentItem(newItem);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // Only the step since the last frame is passed on, because doScroll adds its argument
            // to scrollOffset.
            doScroll(y - lastScrollY);
            lastScrollY = y;
            invalidate();
        } else if (isScrollingPerformed && !isTouching) {
            // After the fling the wheel settles on the item in the band.
            if (Math.abs(scrollOffset) >= 1) {
                lastScrollY = 0;
                // Scrolling by minus the offset moves the nearest item back into the band over 200
                // ms. When that scroll ends, the else branch clears any remainder under a pixel
                // and ends the scrolling state.
                scroller.startScroll(0, 0, 0, Math.round(-scrollOffset), 200);
            } else {
                scrollOffset = 0;
                isScrollingPerformed = false;
            }
            invalidate();
        }
    }
}
