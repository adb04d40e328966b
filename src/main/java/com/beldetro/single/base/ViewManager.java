/*
 * Enum singleton holding a stack of live activities that BaseActivity pushes and pops. The most
 * recently created activity is the current screen, and screens can be looked up or finished by
 * their exact class.
 */
package com.beldetro.single.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈管理：栈顶为当前界面。
 */
public enum ViewManager {
    INSTANCE;

    private final Stack<Activity> activityStack = new Stack<Activity>();

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes the given screen wherever it is in the stack, not only from the top, because a
        // screen below the top can be destroyed first.
        activityStack.remove(activity);
    }

    public Activity getCurActivity() {
        // Returns null when no screen is registered.
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    public boolean hasActivity(Class<?> cls) {
        for (Activity activity : activityStack) {
            // Exact class match, so an instance of a subclass of cls does not count.
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭并移除指定类的界面
     */
    public void popActivity(Class<?> cls) {
        // Iterates over a copy because the loop removes from activityStack. When finish leads to
        // BaseActivity.onDestroy, that later removal finds nothing to remove.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }

    /**
     * 关闭所有界面
     */
    public void popupAll() {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            activity.finish();
        }
        // Cleared here because finish only schedules destruction, so the later removals in
        // onDestroy find nothing.
        activityStack.clear();
    }
}
