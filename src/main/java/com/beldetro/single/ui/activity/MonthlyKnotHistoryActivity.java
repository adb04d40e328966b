/*
 * Lists the user's monthly-settlement history as a sticky-header list and opens one month's bill
 * when a row is tapped. onCreate starts a single request, and its response is parsed with Gson. A
 * non-empty result is grouped by creation year and then by month (subOrdersDateList with
 * setTargetMonthOrder). checkStickyModel turns each year/month bucket into a StickyModel carrying
 * the summed amount and a date-range label for the adapter. The click listener keeps the same
 * grouped map, so a tapped row can look up and pass on the exact orders of its month.
 */
package com.beldetro.single.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.net.entity.GrabInfo;
import com.beldetro.single.net.entity.MonthlyParameter;
import com.beldetro.single.net.entity.StickyModel;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.ui.adapter.StickyExampleAdapter;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.Arith;
import com.beldetro.single.util.DateUtil;
import com.beldetro.single.util.ProgressDialogUtil;
import com.beldetro.single.util.ToastUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 月结
 */
public class MonthlyKnotHistoryActivity extends BaseActivity {
    private static final Comparator<GrabInfo> COMPARATOR = new Comparator<GrabInfo>() {

        @Override
        public int compare(GrabInfo o1, GrabInfo o2) {
            return o1.compareTo(o2);
        }
    };
    /**
     * Renders month totals with exactly two decimals for the bill screen, e.g. 25.5 becomes
     * "25.50" and 3 becomes "3.00".
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_monthlyknot_history);
        findViewById(R.id.historyknot_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The list is built only when this request returns, so nothing is shown until then.
        getMyMonthlyOrderList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initRecyclerView(List<GrabInfo> retList) {
        // The outer key is the year and the inner key the month, both taken by DateUtil from each
        // order's createDate. The click listener below reads this map again.
        HashMap<Integer, HashMap<Integer, ArrayList<GrabInfo>>> dataResult = subOrdersDateList(retList); //获取paylist
        RecyclerView rvStickyExample = (RecyclerView) findViewById(R.id.rv_sticky_example);
        final TextView tvStickyHeaderView = (TextView) findViewById(R.id.tv_sticky_header_view);
        // Rows follow the HashMap iteration order in checkStickyModel; nothing here sorts them by
        // date.
        final StickyExampleAdapter mStickyExampleAdapter = new StickyExampleAdapter(this, checkStickyModel(dataResult));
        rvStickyExample.setAdapter(mStickyExampleAdapter);
        rvStickyExample.setLayoutManager(new LinearLayoutManager(this));
        rvStickyExample.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvStickyExample.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Probes the row just under the top edge (x at the header's horizontal centre, y =
                // 5) and copies its content description into the floating header. Rows without a
                // description leave the header text unchanged.
                View stickyInfoView = recyclerView.findChildViewUnder(tvStickyHeaderView.getMeasuredWidth() / 2, 5);
                if (stickyInfoView != null && stickyInfoView.getContentDescription() != null) {
                    tvStickyHeaderView.setText(String.valueOf(stickyInfoView.getContentDescription()));
                }
                // Probes the row one pixel below the header's bottom edge. Its tag must be an
                // Integer saying whether that row starts a new group (HAS_STICKY_VIEW) or not.
                View transInfoView = recyclerView.findChildViewUnder(tvStickyHeaderView.getMeasuredWidth() / 2, tvStickyHeaderView.getMeasuredHeight() + 1);
                if (transInfoView != null && transInfoView.getTag() != null) {
                    int transViewStatus = (Integer) transInfoView.getTag();
                    // Distance from the incoming row's top to the header's bottom, negative while
                    // the row overlaps the header. Example: a header height of 40 and a row top of
                    // 25 give -15, which shifts the header 15 px up so the next group's title
                    // appears to push it out.
                    int dealtY = transInfoView.getTop() - tvStickyHeaderView.getMeasuredHeight();
                    if (transViewStatus == StickyExampleAdapter.HAS_STICKY_VIEW) {
                        if (transInfoView.getTop() > 0) {
                            tvStickyHeaderView.setTranslationY(dealtY);
                        } else {
                            // Once the incoming row's top reaches 0 or goes above the list, the
                            // offset is reset and the header sits in place again.
                            tvStickyHeaderView.setTranslationY(0);
                        }
                    } else if (transViewStatus == StickyExampleAdapter.NONE_STICKY_VIEW) {
                        // Rows that do not start a group always leave the header unshifted.
                        tvStickyHeaderView.setTranslationY(0);
                    }
                }
            }
        });
        mStickyExampleAdapter.setmItemClickListener(new StickyExampleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StickyModel model) {
                String time = model.getTime();
                Intent intent = new Intent(MonthlyKnotHistoryActivity.this, BillingInquiriesActivity.class);
                // Cuts the label at its first "-" (getPayDayOfMonth always adds one), then drops
                // the last "/" and what follows it; for a start shaped like yyyy/MM/dd this leaves
                // yyyy/MM. The start text must contain "/", or lastIndexOf gives -1 and substring
                // throws.
                String startTime = time.substring(0, time.indexOf("-"));
                String yyMM = startTime.substring(0, startTime.lastIndexOf("/"));
                intent.putExtra("year_month", yyMM);
                intent.putExtra("amount_money", df.format(model.getAmount()));
                Bundle bundle = new Bundle();
                // 查出具体一个月的所有订单
                bundle.putSerializable("orders", dataResult.get(Integer.valueOf(model.getYearSticky())).get(Integer.valueOf(model.getMonth())));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * 查询月结历史记录
     */
    private void getMyMonthlyOrderList() {
        // Both the success and the error callback dismiss this dialog first.
        ProgressDialogUtil.getInstance().showProgressDialog(this);
        MonthlyParameter mMonthlyParameter = new MonthlyParameter();
        // Asks for the range from time 0 to the current time as one page of up to 1000 records; no
        // further pages are requested.
        mMonthlyParameter.setStartTime(0);
        mMonthlyParameter.setEndTime(System.currentTimeMillis());
        mMonthlyParameter.setCurPage(0);
        mMonthlyParameter.setSize(1000);
        VolleyUtil.getInstance(MonthlyKnotHistoryActivity.this).getMyMonthlyOrderList(mMonthlyParameter,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ProgressDialogUtil.getInstance().dismissDialog();
                        try {
                            Gson gson = new Gson();
                            // A missing or non-array "data" throws JSONException, which is handled
                            // below with a toast; the no-data view is not shown in that case.
                            JSONArray array = response.getJSONArray("data");
                            List<GrabInfo> retList = gson.fromJson(array.toString(),
                                    new TypeToken<List<GrabInfo>>() {
                                    }.getType());// 这里是gson向我们解析多条数据
                            // An empty array shows the no-data view, and the list is not built.
                            if (retList.size() <= 0) {
                                findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                            } else {
                                initRecyclerView(retList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(MonthlyKnotHistoryActivity.this, "数据异常，请稍后重试！");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ProgressDialogUtil.getInstance().dismissDialog();
                        ToastUtil.showToast(MonthlyKnotHistoryActivity.this, "网络异常，请稍后重试！");
                        AppLog.d("getMyMonthlyOrderList: " + error.toString());
                    }
                });
    }


    /**
     * 对订单按年分单，再按月份分单
     */
    private HashMap<Integer, HashMap<Integer, ArrayList<GrabInfo>>> subOrdersDateList(List<GrabInfo> retList) {
        HashMap<Integer, HashMap<Integer, ArrayList<GrabInfo>>> dateList = new HashMap<>();   // 以年分单，按月分单的hashmap
        // An order's year key is created the first time that year is seen, then
        // setTargetMonthOrder files the order into that year's month map. Example: orders from two
        // months of one year give one outer key holding two month lists.
        for (GrabInfo order : retList) {
            if (!dateList.containsKey(DateUtil.subYear(order.getCreateDate()))) { // 如果不包含带年份的key，分单
                dateList.put(DateUtil.subYear(order.getCreateDate()), new HashMap<Integer, ArrayList<GrabInfo>>());
            }
            setTargetMonthOrder(dateList.get(DateUtil.subYear(order.getCreateDate())), order);
        }
        return dateList;
    }

    /**
     * 设置目标订单集合
     */
    private void setTargetMonthOrder(HashMap<Integer, ArrayList<GrabInfo>> yearMap, GrabInfo order) {
        // Appends to the month's existing list, or starts a one-element list the first time that
        // month appears. Within a list, orders keep their order in retList.
        if (yearMap.containsKey(DateUtil.subMonth(order.getCreateDate()))) {
            yearMap.get(DateUtil.subMonth(order.getCreateDate())).add(order);
        } else {
            ArrayList<GrabInfo> orders = new ArrayList<>();
            orders.add(order);
            yearMap.put(DateUtil.subMonth(order.getCreateDate()), orders);
        }
    }

    /**
     * 将数据的订单数据进行分类，生成stickyModel数据，以年份和月份显示在界面上
     */
    private List<StickyModel> checkStickyModel(HashMap<Integer, HashMap<Integer, ArrayList<GrabInfo>>> dataResult) {
        List<StickyModel> stickyModels = new ArrayList<>();
        Set<Map.Entry<Integer, HashMap<Integer, ArrayList<GrabInfo>>>> entryCollection = dataResult.entrySet();
        Iterator<Map.Entry<Integer, HashMap<Integer, ArrayList<GrabInfo>>>> iter = entryCollection.iterator();
        while (iter.hasNext()) {
            // Each (year, month) pair yields exactly one StickyModel. The raw Map.Entry types need
            // the casts below, which rely on the map shape built by subOrdersDateList.
            Map.Entry yearEntry = iter.next();
            HashMap<Integer, ArrayList<GrabInfo>> monthEntry = (HashMap<Integer, ArrayList<GrabInfo>>) yearEntry.getValue();
            Iterator<Map.Entry<Integer, ArrayList<GrabInfo>>> monthIter = monthEntry.entrySet().iterator();
            while (monthIter.hasNext()) {
                StickyModel stickyModel = new StickyModel();
                // Year and month are stored as decimal strings of the Integer keys, which the
                // click handler parses back.
                stickyModel.setYearSticky(yearEntry.getKey() + "");
                Map.Entry orderEntry = monthIter.next();
                stickyModel.setMonth(orderEntry.getKey() + "");
                stickyModel.setAmount(calOrderAmount((ArrayList<GrabInfo>) orderEntry.getValue()));
                stickyModel.setTime(getPayDayOfMonth((ArrayList<GrabInfo>) orderEntry.getValue()));
                stickyModels.add(stickyModel);
            }
        }
        return stickyModels;
    }

    /**
     * 计算单个用户的一个月的订单花费总额
     */
    private double calOrderAmount(ArrayList<GrabInfo> orders) {
        // Order type 4 counts only its real payment; every other type counts goods fee plus
        // increase plus premium, accumulated through Arith.add. Example: a type-4 order paying
        // 12.5 and another order with 10, 2 and 1 give 25.5. Every order must carry a fee detail,
        // because it is read without a null check.
        double sum = 0;
        for (GrabInfo grabInfo : orders) {
            if (grabInfo.getOrderType() == 4) {
                sum = Arith.add(sum, grabInfo.getFeeDetail().getRealPayment());
            } else {
                sum = Arith.add(sum, grabInfo.getFeeDetail().getGoodsFee());
                sum = Arith.add(sum, grabInfo.getFeeDetail().getGoodsFeeIncrease());
                sum = Arith.add(sum, grabInfo.getFeeDetail().getGoodsFeePremium());
                AppLog.d("sum1： " + sum);
            }
        }
        return sum;
    }

    /**
     * 获取支付日期
     */
    private String getPayDayOfMonth(ArrayList<GrabInfo> orders) {
        // Reading only the first order is enough because every list built by subOrdersDateList
        // holds orders of a single year and month. Such a list is never empty, since each one is
        // created with one element.
        int year = DateUtil.subYear(orders.get(0).getCreateDate());
        int month = DateUtil.subMonth(orders.get(0).getCreateDate());
        // The current month is still open, so its range ends with "至今" instead of the last day.
        if (year == DateUtil.getNowYear() && month == DateUtil.getNowMonth()) {
            return DateUtil.getFirstDayOfMonth(year, month) + "-至今";
        } else {
            return DateUtil.getFirstDayOfMonth(year, month) + "-" + DateUtil.getLastDayOfMonth(year, month);
        }
    }
}
