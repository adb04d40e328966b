/*
 * Hosts an AMap MapView for map screens: onCreate inflates the shared layout, creates the map and
 * exposes its controller as aMap, and each later lifecycle callback is forwarded to the MapView,
 * which the map SDK needs in order to draw, pause and free itself. Subclasses call super.onCreate
 * first and use aMap only afterwards.
 */
package com.beldetro.single.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;

/**
 * 地图页面基类：设置地图布局（地址 startaddress、按钮 btn、图标 img），子类通过 aMap 操作地图
 */
public abstract class BaseMapActivity extends BaseActivity {
    private MapView mMapView;
    /**
     * Null until onCreate has run; it is taken from the MapView only after the MapView's own
     * onCreate.
     */
    protected AMap aMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window rejects feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_base_map);
        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        findViewById(R.id.map_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
