/*
 * Base screen that keeps ViewManager's stack in step with the screen's life, so ViewManager sees
 * only activities that exist.
 */
package com.beldetro.single.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 界面基类：创建时入栈，销毁时出栈，使 ViewManager 始终知道当前界面。
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed after super.onCreate, so this screen is registered before a subclass's own setup
        // runs.
        ViewManager.INSTANCE.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so getCurActivity no longer returns a screen that is
        // being torn down.
        ViewManager.INSTANCE.removeActivity(this);
        super.onDestroy();
    }
}
