/*
 * Builds the courier app's home screen: a feature grid, three order-status counters, a dismissible
 * value-added-service banner and a left sliding menu. onCreate wires these up from values in
 * SharedPreferences (user id, username, role, VIP flags) and then starts the push SDK, registers
 * two broadcast receivers and asks for location and phone permissions. Clicks on the grid, menu
 * and header either go to the login screen when the stored user id is empty, or open the matching
 * screen. A USERINFO_UPDATE broadcast or a logout result from settings rebuilds the grid and the
 * name labels, so the screen follows the current account without being recreated. Pressing back
 * twice within 1.5 seconds ends the whole process.
 */
package com.beldetro.single.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.base.BaseApplication;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.printer.receiver.BTReceiver;
import com.beldetro.single.ui.activity.salesman.GrabOrderListActivity;
import com.beldetro.single.ui.activity.salesman.JoinCourierActivity;
import com.beldetro.single.ui.activity.salesman.ReceivingActivity;
import com.beldetro.single.ui.adapter.MainGridViewAdapter;
import com.beldetro.single.ui.adapter.SlidingMenuAdapter;
import com.beldetro.single.ui.kyclass.SlidingMenuDate;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.Constant;
import com.beldetro.single.util.GpsUtil;
import com.beldetro.single.util.PhoneUtil;
import com.beldetro.single.util.SharedPreferencesUtils;
import com.beldetro.single.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = MainActivity.class.getName();
    /**
     * Shared exit flag for the double-back exit: set by the first back press and cleared again by
     * a timer thread 1500 ms later.
     */
    private static Boolean isExit = false;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so
     * other permission results are passed on to the superclass.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 120;
    private ListView mListView;
    private SlidingMenu menu;
    private GridView mGridView;
    private ImageButton qrScan;
    private MainGridViewAdapter mAdapter;
    /**
     * Listens for Bluetooth ACL disconnects once registered in registerBroadCastReceiver.
     */
    private final BTReceiver mReceiver = new BTReceiver();
    private TextView toBeTaken;
    private TextView orderTransit;
    private TextView alreadySign;
    private RelativeLayout vas_layout;
    /**
     * Broadcast action that makes updateUIReceiver rebind the push cid and refresh the grid and
     * username.
     */
    public static final String USERINFO_UPDATE = "com.beldetro.kuaid.ui.activity.userinfo_update";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws; the steps
        // after it depend on the layout being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ky_main);
        initSidebar();
        initSliding();
        // initView must run before initAdapter and setListener, because they use mGridView and the
        // click targets it assigns.
        initView();
        initUserInfo();
        initAdapter();
        setListener();
        AppLog.d("GetuiSdkDemo initializing sdk...");
        // Uses the application context so the push SDK does not keep a reference to this activity.
        PushManager.getInstance().initialize(this.getApplicationContext());
        startService(new Intent(this, com.beldetro.single.receiver.KYDefendService.class));
        registerBroadCastReceiver();
        getUserPermssion();
    }
    public void getUserPermssion(){
        // Asks for both permissions together whenever either one is missing, so a single system
        // prompt covers location and calling.
        if (PhoneUtil.notPermission(Manifest.permission.ACCESS_FINE_LOCATION,MainActivity.this)|| PhoneUtil.notPermission(Manifest.permission.CALL_PHONE,MainActivity.this)) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION){
            // Results arrive in the order requested: index 0 is fine location and index 1 is
            // CALL_PHONE, each with its own toast telling the user to grant it in settings.
            if (grantResults.length > 0 && grantResults[0]!= PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this,"请您在设置中打开示例快递的定位权限",Toast.LENGTH_SHORT).show();
            }
            // Checking for a length of exactly 2 keeps the index safe when the request was
            // cancelled and the array is empty.
            if (grantResults.length==2 && grantResults[1]!= PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this,"请您在设置中打开示例快递的通话权限",Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 注册蓝牙断开与用户信息更新的广播
     */
    private void registerBroadCastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Both receivers are registered in onCreate and removed in onDestroy; unregistering one
        // that was never registered throws IllegalArgumentException, so the two calls have to stay
        // paired.
        registerReceiver(mReceiver, filter);
        IntentFilter filterT = new IntentFilter();
        filterT.addAction(USERINFO_UPDATE);
        registerReceiver(updateUIReceiver, filterT);
    }

    private void unRegisterBroadCastReceiver() {
        unregisterReceiver(mReceiver);
        unregisterReceiver(updateUIReceiver);
    }
    @Override
    protected void onDestroy() {
        unRegisterBroadCastReceiver();
        super.onDestroy();
    }

    private void setListener() {
        qrScan.setOnClickListener(clickListener);

        toBeTaken.setOnClickListener(clickListener);
        orderTransit.setOnClickListener(clickListener);
        alreadySign.setOnClickListener(clickListener);

        // These views are looked up here instead of being kept as fields; they all share
        // clickListener, which branches on the view id.
        findViewById(R.id.account_login).setOnClickListener(clickListener);
        findViewById(R.id.message_btn).setOnClickListener(clickListener);
        findViewById(R.id.search_et).setOnClickListener(clickListener);
        findViewById(R.id.vip_btn).setOnClickListener(clickListener);
        findViewById(R.id.vasclose).setOnClickListener(clickListener);

    }

    private void initView() {
        qrScan = (ImageButton) findViewById(R.id.home_scan_imgbtn);
        mGridView = (GridView) findViewById(R.id.main_gridview);
        toBeTaken = (TextView) findViewById(R.id.total_to_be_taken);
        orderTransit = (TextView) findViewById(R.id.total_order_transit);
        alreadySign = (TextView) findViewById(R.id.total_already_sign);
        vas_layout = (RelativeLayout) findViewById(R.id.vas_layout);
        // isVip defaults to 0 and is_show_vas to "0", so a new install counts as a non-VIP user
        // who has not yet seen the banner.
        String isVip = SharedPreferencesUtils.getParam(MainActivity.this, "isVip",0).toString();
        String isShowVip = SharedPreferencesUtils.getParam(MainActivity.this, "is_show_vas","0").toString();
        // 非 VIP 用户只展示一次增值服务提示
        if (Integer.valueOf(isVip.toString())!=1 ) {
            // Example: first launch with isVip 0 and is_show_vas "0" stores "1" and shows the
            // banner; on the next launch the stored "1" hides it. VIP users (isVip 1) never see
            // it.
            if (isShowVip.equals("0")){
                SharedPreferencesUtils.setParam(MainActivity.this, "is_show_vas","1");
                vas_layout.setVisibility(View.VISIBLE);
            }else {
                vas_layout.setVisibility(View.GONE);
            }
        }else {
            vas_layout.setVisibility(View.GONE);
        }
    }


    private void initSidebar() {
        // The menu slides in from the left, can be dragged from anywhere on the screen, leaves a
        // strip of the content visible set by slidingmenu_offset, and fades by 0.35 while opening.
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        // SLIDING_CONTENT attaches the menu to the activity's content view, so the layout set in
        // onCreate must already be in place.
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.main_leftmenu);
    }


    /**
     * 管理员侧滑菜单
     */
    private void initSideData() {
        // Builds the admin menu: icon i is paired with name i from slidingmenu_array_admin, so
        // that array needs at least five entries or the loop throws
        // ArrayIndexOutOfBoundsException.
        List<Integer> idList = new ArrayList<>();
        String[] nameList = getResources().getStringArray(R.array.slidingmenu_array_admin);
        List<SlidingMenuDate> menuDate = new ArrayList<SlidingMenuDate>();

        idList.add(R.drawable.slidingwallet);
        idList.add(R.drawable.slidingvip);
        idList.add(R.drawable.slidingshare);
        idList.add(R.drawable.slidingserve);
        idList.add(R.drawable.slidingset);
        for (int i = 0; i < idList.size(); i++) {
            SlidingMenuDate date = new SlidingMenuDate();
            date.setId(idList.get(i));
            date.setName(nameList[i]);
            menuDate.add(date);
        }
        SlidingMenuAdapter adpter = new SlidingMenuAdapter(menuDate, this);
        mListView = (ListView) findViewById(R.id.slidingmenu_listview);
        mListView.setAdapter(adpter);
        mListView.setOnItemClickListener(mOnItemClickListener);
    }

    private void initAdapter() {
        // Creating a new adapter on each call is how the grid is refreshed after a login or
        // logout, from onActivityResult and updateUIReceiver.
        mAdapter = new MainGridViewAdapter(this, getRoleViewData());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(gridViewItemClickListener);
    }

    private void bindUserCid() {
        AppLog.d(TAG + "bindUserCid");
        // The push client id is sent to the server only when both it and the user id are stored;
        // success and failure are only logged and nothing is retried.
        String cid = SharedPreferencesUtils.getParam(this, "gt_cid", "").toString();
        String userId = SharedPreferencesUtils.getParam(this, "id", "").toString();
        if (!TextUtils.isEmpty( cid )&& !TextUtils.isEmpty( userId )) {
            VolleyUtil.getInstance(this).bindUserCid(cid,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            AppLog.e(TAG + "bindUserCid:" + response.toString());
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppLog.e(TAG + "bindUserCid:" + error.toString());

                        }
                    });
        } else {
            AppLog.e(TAG + "Welcome cid is null");
        }
    }

    private ArrayList<MainGridViewAdapter.MainGridViewItem> getRoleViewData() {
        int role = Integer.valueOf(SharedPreferencesUtils.getParam(MainActivity.this,
                "role", 0).toString());
        // The order of these three items fixes the positions that gridViewItemClickListener
        // switches on: 0 grab orders, 1 my orders, 2 join.
        ArrayList<MainGridViewAdapter.MainGridViewItem> data = new ArrayList<>();
        data.add(new MainGridViewAdapter.MainGridViewItem("抢单", R.drawable.qiangdan, R.drawable.qiangdan));
        data.add(new MainGridViewAdapter.MainGridViewItem("我的订单", R.drawable.receive, R.drawable.receive));
        data.add(new MainGridViewAdapter.MainGridViewItem("我要加入", R.drawable.join, R.drawable.join));
        return data;
    }

    /**
     * 用户是否登录
     */
    private boolean isLogin() {
        // An account counts as logged in exactly when a non-empty user id is stored under "id".
        String userId = SharedPreferencesUtils.getParam(this, "id", "").toString();
        return !TextUtils.isEmpty(userId);
    }


    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Closes the sliding menu before acting, so the new screen does not open behind an
            // open menu.
            if (menu.isMenuShowing())
                menu.toggle();
            switch (position) {
                case 7:
                    // Request code 108 is handled in onActivityResult, where result 109 resets the
                    // screen to the logged-out state.
                    startActivityForResult(new Intent(MainActivity.this, SettingActivity.class),
                            Constant.StartActivityCode.SETTING);
                    break;
            }
        }
    };


    AdapterView.OnItemClickListener gridViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Every grid item sends a logged-out user to login (request code 100) instead of the
            // chosen feature.
            if (!isLogin()) {
                startActivityForResult(new Intent(MainActivity.this, LoginActivity.class),
                        Constant.StartActivityCode.LOGIN_ACTIVITY);
            } else {
                switch (position) {
                    case 0://抢单
                        // Grabbing orders needs fine location, so without it only a toast is shown
                        // and the order list does not open.
                        if (PhoneUtil.notPermission(Manifest.permission.ACCESS_FINE_LOCATION,MainActivity.this)) {
                            Toast.makeText(MainActivity.this,"请您在设置中打开示例快递的定位权限",Toast.LENGTH_SHORT).show();
                        }else {
                            startActivity(new Intent(MainActivity.this, GrabOrderListActivity.class));
                        }
                        break;
                    case 1: //我的订单
                        startActivity(new Intent(MainActivity.this, ReceivingActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(MainActivity.this, JoinCourierActivity.class));
                        break;

                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constant.StartActivityCode.SETTING://退出登录
                AppLog.d("|onActivityResult-|setting  ");
                // Result 109 from settings means logout: the grid is rebuilt and both name labels
                // show the not-logged-in text.
                if (109 == resultCode) {
                    initAdapter();
                    ((TextView) findViewById(R.id.user_name)).setText("未登录");
                    ((TextView) findViewById(R.id.name)).setText("未登录");
                }
                break;
            case 114:
                // Request code 114 only shows a toast saying the feature is not yet available.
                Toast.makeText(this,"抱歉，该功能暂未开放。",Toast.LENGTH_LONG).show();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 左上角显示用户名
     */
    private void initUserInfo() {

        String userid = SharedPreferencesUtils.getParam(getApplicationContext(),
                "id", "未知").toString();
        // Falls back to a default display name when no username is stored; the same text goes to
        // the header label and the menu label.
        String userName = SharedPreferencesUtils.getParam(getApplicationContext(),
                "username", "示例快递").toString();
        ((TextView) findViewById(R.id.user_name)).setText(userName);
        ((TextView) findViewById(R.id.name)).setText(userName);
    }


    /**
     * 侧滑菜单
     */
    private void initSliding() {
        int role = Integer.valueOf(SharedPreferencesUtils.getParam(MainActivity.this,
                "role", 0).toString());
        List<Integer> idList = new ArrayList<>();
        // Same icon and name pairing as the admin menu, but with slidingmenu_array_user, which
        // also needs at least five entries.
        String[] nameList = getResources().getStringArray(R.array.slidingmenu_array_user);
        List<SlidingMenuDate> menuDate = new ArrayList<>();

        idList.add(R.drawable.slidingwallet);
        idList.add(R.drawable.slidingvip);
        idList.add(R.drawable.slidingshare);
        idList.add(R.drawable.slidingserve);
        idList.add(R.drawable.slidingset);
        for (int i = 0; i < idList.size(); i++) {
            SlidingMenuDate date = new SlidingMenuDate();
            date.setId(idList.get(i));
            date.setName(nameList[i]);
            menuDate.add(date);
        }
        SlidingMenuAdapter adpter = new SlidingMenuAdapter(menuDate, this);
        mListView = (ListView) findViewById(R.id.slidingmenu_listview);
        mListView.setAdapter(adpter);
        mListView.setOnItemClickListener(userItemClickListener);
    }

    AdapterView.OnItemClickListener userItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (menu.isMenuShowing())
                menu.toggle();
            // 游客点击钱包、VIP、推荐分成时需先登录
            if ((position == 0 || position == 1 || position == 2) && isTourist()) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                SharedPreferencesUtils.setParam(MainActivity.this,"username","");
                return;
            }
            switch (position) {
                case 0://个人钱包
                    startActivity(new Intent(MainActivity.this, MyWalletActivity.class));
                    break;
                case 1://VIP
                    startActivity(new Intent(MainActivity.this, VIPActivity.class));

                    break;
                case 2:// 推荐分成
                    startActivity(new Intent(MainActivity.this, ShareProfitActivity.class));
                    break;
                case 3: //专属服务
                    callPhone();
                    break;
                case 4://设置
                    startActivity(new Intent(MainActivity.this, SettingActivity.class));
                    break;
            }
        }
    };

    private void callPhone() { // 跳转到拨号界面，同时传递电话号码
        // ACTION_DIAL only opens the dialer with the number filled in; the user still presses
        // call.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri
                .parse("tel:400-000-0000"));
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialIntent);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sliding menu; only when it is closed does the normal back
        // handling run.
        if (menu.isMenuShowing()) {
            menu.showContent();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key either closes the open menu or starts the double-press exit check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (menu.isMenuShowing()) {
                menu.toggle();
            } else {
                exitBy2Click();// 调用双击退出函数
            }
        }
        return false;
    }

    /**
     * 双击退出函数
     */
    private void exitBy2Click() {
        // Example: the first press at t=0 sets the flag and shows a toast; a second press before
        // t=1500 ms exits, a later one starts the cycle again.
        if (!isExit) {
            isExit = true;//准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;//取消退出
                }
            }, 1500);
        } else {
            // The process is about to be killed, so analytics is told first and GPS updates are
            // stopped before the activity finishes.
            MobclickAgent.onKillProcess(this);
            GpsUtil.getInstance(this).stopLocal();
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * 关闭打印机并禁用蓝牙。
     */
    private void disableBt() {
        BaseApplication app = BaseApplication.getIntance();
        // The printer reference is cleared even when close() fails, so a later connection starts
        // fresh; the toast reports which of the two happened.
        if (app.getPrinter() != null) {
            if (!app.getPrinter().close()) {
                Toast.makeText(this, "打印机关闭失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "打印机关闭成功", Toast.LENGTH_SHORT).show();
            }
            BaseApplication.getIntance().setPrinter(null);
        }
        if (app.getBtAdapter() != null) {
            // Bluetooth is turned off only when it is on, so the success toast appears only when
            // something changed.
            if (app.getBtAdapter().isEnabled()) {
                app.getBtAdapter().disable();
                Toast.makeText(this, "关闭蓝牙成功", Toast.LENGTH_LONG).show();
            }
        }
    }

    public boolean isTourist() {
        // Role defaults to 0 when none is stored and is compared with the tourist role constant.
        Object userRole = SharedPreferencesUtils.getParam(this, "role", 0);
        return Integer.valueOf(userRole.toString()) == Constant.UserRole.TOURIST.getRole();
    }

    /**
     * 菜单点击监听事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // -1 means "no order screen"; only the three counter views set 0, 1 or 2, and every
            // other click falls through with -1.
            int typeValue = -1;//0："待取"，1："运送中"，2："已签收"
            switch (v.getId()) {
                case R.id.account_login:
                    if (isLogin()) {
                        menu.toggle();
                    } else {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivityForResult(intent,
                                Constant.StartActivityCode.LOGIN_ACTIVITY);
                    }
                    break;
                case R.id.message_btn://系统消息
                    startActivity(new Intent(MainActivity.this, UserMessageActivity.class));
                    break;
                case R.id.search_et://搜索
                    ToastUtil.showToast(MainActivity.this,"此功能暂未开放");
                    break;
                case R.id.home_scan_imgbtn://扫描
                    ToastUtil.showToast(MainActivity.this,"此功能暂未开放");
                    break;
                case R.id.total_to_be_taken://待取
                    typeValue = 0;
                    break;
                case R.id.total_order_transit://运送中
                    typeValue = 1;
                    break;
                case R.id.total_already_sign://已签收
                    typeValue = 2;
                    break;
                case R.id.vip_btn:
                    if (isTourist()){
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(MainActivity.this, VIPActivity.class);
                        startActivity(intent);
                    }
                    // The banner is hidden after the VIP button is pressed, whether the user went
                    // to login or to the VIP screen.
                    vas_layout.setVisibility(View.GONE);
                    break;
                case R.id.vasclose:
                    vas_layout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // Runs after every click, but startOrderInfoActivity ignores -1, so only the three
            // counters open the order screen.
            startOrderInfoActivity(typeValue);
        }
    };
    /**
     * 根据点击不同跳转不同内容
     * @param typeValue 0:待取 1:运送中 2：已签收
     */
    private void startOrderInfoActivity(int typeValue) {
        if (typeValue != -1 ) {
            Intent intent = new Intent();
            // OrderInfoActivity receives the tab as "index": 0 waiting for pickup, 1 in transit, 2
            // signed.
            intent.putExtra("index", typeValue);
            intent.setClass(this, OrderInfoActivity.class);
            startActivity(intent);
        }
    }

    BroadcastReceiver updateUIReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the update action is registered for this receiver, so this check just keeps
            // other intents from reaching the refresh steps.
            if (action.equals(USERINFO_UPDATE)) {
                AppLog.e(TAG + "|onReceive-->| USERINFO_UPDATE  ");
                AppLog.d("重新登录后，再次绑定最新的cid到该账号去");
               // After a new login the push cid is bound to the new account, and then the grid and
               // name labels are rebuilt for that user.
               bindUserCid();
                initAdapter();
                initUserInfo();
            }
        }
    };
}
