/*
 * Lets the user pick a nearby place and hands it back to the caller as an activity result. After
 * location permission is granted, a one-shot AMap fix is taken. On success, its coordinates,
 * accuracy, ad code, province and city are stored in fields, and a POI search within 2000 m of the
 * fix starts. A keyword typed with the search key starts a keyword POI search instead. Both kinds
 * deliver to onPoiSearched, which appends pages to listPois, the list the adapter shows, and
 * pulling up requests the next page of the current query. Tapping a row returns its title plus the
 * stored fix fields with RESULT_OK.
 */
package com.qs10000.jls.yz.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.AMapLocationQualityReport;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.blankj.utilcode.util.KeyboardUtils;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.widget.SpringView;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.Interface.OnPermissionSucListener;
import com.qs10000.jls.yz.Interface.OnPoiItemClickListener;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.adapter.PoiItemAdapter;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.config.Constant;
import com.qs10000.jls.yz.fragments.StageAddressFragment;
import com.qs10000.jls.yz.utils.ExpressionInputFilter;
import com.qs10000.jls.yz.utils.ToastUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    private RecyclerView recyclerView;
    private SpringView spv;
    /**
     * Read from the launching intent's "source" extra; "exam" makes the result intent target
     * ExaminationResultActivity, and any other value, null included, targets
     * InfoAuthenticationActivity.
     */
    public String source;
    private String TAG = "StagePoiFragment";
    /**
     * Page of the current query; both searches reset it to 1, and loadmore raises it one page at a
     * time.
     */
    private int currentPage = 0;
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private PoiItemAdapter adapter;
    /**
     * Last accepted result; loadmore reads its page count and does nothing while this is still
     * null.
     */
    private PoiResult poiResult; // poi返回的结果
    private List<PoiItem> poiItems;// poi数据
    private TextView tvcancel;
    private EditText etkey;

    private StageAddressFragment stageAddressFragment;
    private RegisterActivity ra;

    private ProgressDialog progDialog = null;// 进度条

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * Handed to the adapter when it is created; results are added to this same list in place, each
     * time followed by notifyDataSetChanged.
     */
    private List<PoiItem> listPois = new ArrayList<>();

    /**
     * Centre of the nearby search, set from the latest successful fix.
     */
    private LatLonPoint lp;//搜索中心的经纬度

    /**
     * Filled only by a successful fix and returned on item click; they stay 0.0 and empty strings
     * if no fix has succeeded.
     */
    private double latitude_upload = 0.0;
    private double longitude_upload = 0.0;
    private double high_precision_upload = 0.0;
    private String adCode_load = "";
    private String province_upload = "";
    private String city_upload = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_stage_poi);
        source = getIntent().getStringExtra("source");
        tvcancel = findViewById(R.id.tv_fragment_stage_poi_cancel);
        etkey = findViewById(R.id.et_fragment_stage_addr_poi_keyword);
        etkey.setFilters(new InputFilter[]{new ExpressionInputFilter()});
        recyclerView = findViewById(R.id.recy_fragment_stage_poi);
        spv = findViewById(R.id.spv_fragment_stage_poi);
        spv.setType(SpringView.Type.FOLLOW);
        // Pull-to-refresh does nothing; only pulling up at the footer loads the next page.
        spv.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadmore() {
                loadmore();

                // The footer closes after a fixed 1000 ms, not when the page arrives, so it may
                // close before or after the new rows appear.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        spv.onFinishFreshAndLoad();
                    }
                }, 1000);
            }
        });
        spv.setFooter(new DefaultFooter(mContext));
        etkey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action searches; returning false also lets the editor run
                // its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideSoftInput(etkey);
                    // Only an empty field is rejected; text of spaces still reaches searchPoi.
                    if (TextUtils.isEmpty(etkey.getText().toString())) {
                        ToastUtils.showToast(mContext, "请输入搜索内容");
                    } else {
                        searchPoi(etkey.getText().toString());
                    }
                }
                return false;
            }
        });
        setOnclick(tvcancel);

        initRecycler();

        // initLocation runs only from this permission success callback, so it must be registered
        // before getPermission; without the grant no fix or nearby search happens.
        setPermissionListener(new OnPermissionSucListener() {
            @Override
            public void suc() {
                initLocation();
            }
        });
        getPermission();
    }

    /**
     * Requests the next page of whichever query was issued last, keyword or nearby, through the
     * same PoiSearch, so onPoiSearched still matches the query field and appends the rows.
     */
    private void loadmore() {
        if (query == null || poiSearch == null || poiResult == null) {
            return;
        } else {
            // AMap's pages start at 1: with 3 pages reported and currentPage at 1, the calls ask for
            // pages 2 and 3, and the next one shows the toast.
            if (poiResult.getPageCount() > currentPage) {
                currentPage++;
                Log.e(TAG, "loadmore: currentpage:" + currentPage);
                // The page is set on the query object held in the field, the one onPoiSearched
                // compares every result against.
                query.setPageNum(currentPage);
                poiSearch.searchPOIAsyn();
            } else {
                ToastUtils.showToast(mContext, "没有搜索结果");
            }
        }
    }

    /**
     * Starts a keyword search that drops earlier rows and restarts at page 1 with 10 rows per
     * page. The new query replaces the field, so results whose query does not equal it are
     * ignored.
     */
    private void searchPoi(String key) {
        showProgressDialog(key);
        listPois.clear();
        adapter.notifyDataSetChanged();
        currentPage = 1;
        // The third argument, the city, is empty, and the type list is the same one the nearby
        // search uses.
        query = new PoiSearch.Query(key, Constant.POI_SEARCH, "");
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页

        // Unlike the nearby search, no bound is set here, so the keyword search is not limited to
        // a circle around the fix.
        poiSearch = new PoiSearch(mContext, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步poi查询
    }

    /**
     * 显示进度条对话框
     */
    public void showProgressDialog() {
        // Both variants share one lazily created dialog, so each call resets style, cancelability
        // and message. This variant cannot be cancelled and is shown while waiting for the fix.
        if (progDialog == null)
            progDialog = new ProgressDialog(mContext);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setMessage("正在定位:\n");
        progDialog.show();
    }

    /**
     * 显示进度条对话框
     */
    private void showProgressDialog(String msg) {
        if (progDialog == null)
            progDialog = new ProgressDialog(mContext);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        // The search variant closes on back or an outside touch; the setting stays on the shared
        // dialog until showProgressDialog() resets it.
        progDialog.setCancelable(true);
        progDialog.setCanceledOnTouchOutside(true);
        progDialog.setMessage("正在搜索:\n" + msg);
        progDialog.show();
    }

    /**
     * 隐藏进度条对话框
     */
    private void dissmissProgressDialog() {
        // Null check because the dialog exists only after one of the show methods has run.
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    private void initRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new PoiItemAdapter(mContext, R.layout.layout_poi_item, listPois);
        Log.e(TAG, "initRecycler: " + listPois.size());
        adapter.setListener(new OnPoiItemClickListener() {
            @Override
            public void onclickItem(int position) {

                Intent intent = null;
                // Constant-first equals, so a null source falls to the else branch without an
                // exception.
                if ("exam".equals(source)) {
                    intent = new Intent(LocationActivity.this, ExaminationResultActivity.class);
                } else {
                    intent = new Intent(LocationActivity.this, InfoAuthenticationActivity.class);
                }
                // Only the title comes from the tapped row; latitude, longitude and the region
                // fields are those of the device fix, not of the chosen POI.
                intent.putExtra("location", listPois.get(position).getTitle());
                intent.putExtra("latitude", latitude_upload);
                intent.putExtra("longitude", longitude_upload);
                intent.putExtra("adCode", adCode_load);
                intent.putExtra("province", province_upload);
                intent.putExtra("city", city_upload);
                intent.putExtra("high_precision", high_precision_upload);
                // The intent is not started; it goes back to the caller as the result before this
                // activity finishes.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * locationClient and locationOption are set only by initLocation, so this must run after it.
     */
    private void startLocation() {
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_fragment_stage_poi_cancel:
                // The cancel view leaves through the normal back path.
                onBackPressed();
                break;
        }

    }

    /**
     * Shows the non-cancelable dialog, which only dissmissProgressDialog closes, called from
     * onPoiSearched and on a failed fix.
     */
    private void initLocation() {
        showProgressDialog();
        //初始化client
        locationClient = new AMapLocationClient(mContext);
        locationOption = getDefaultOption();
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * On a successful fix, copies the position and address fields, then starts the nearby search.
     * On failure it shows the error details and closes the dialog, and no search starts.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                StringBuffer sb = new StringBuffer();

                //errCode等于0代表定位成功，其他的为定位失败
                if (location.getErrorCode() == 0) {
                    sb.append("定位成功" + "\n");

                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    latitude_upload = location.getLatitude();
                    longitude_upload = location.getLongitude();
                    high_precision_upload = location.getAccuracy();
                    adCode_load = location.getAdCode();
                    province_upload = location.getProvince();
                    city_upload = location.getCity();

                    Logger.i("当前位置", location.getLatitude() + "--" + location.getLongitude());
                    // Chains straight into the nearby POI search; its result is what dismisses the
                    // dialog shown by initLocation.
                    poiSearch(location.getLatitude(), location.getLongitude());
                } else {
                    sb.append("定位失败" + "\n");
                    sb.append("错误码:" + location.getErrorCode() + "\n");
                    sb.append("错误信息:" + location.getErrorInfo() + "\n");
                    sb.append("错误描述:" + location.getLocationDetail() + "\n");
                    // No search follows a failed fix, so the locating dialog closes here.
                    dissmissProgressDialog();
                    ToastUtils.showToast(mContext, sb.toString().trim());
                }
            } else {
                Log.e(TAG, "onLocationChanged: 定位失败 loc is null");
            }
        }
    };
    /**
     * 获取默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // Builds the client options. Once-location is on, so one fix is requested per start, and
        // address lookup is on, which is what the province, city and ad code read in the listener
        // need.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        /**
         * 设置定位模式为高精度模式
         */
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        /**
         * 设置是否gps优先
         */
        mOption.setGpsFirst(false);
        /**
         * 设置网络请求超时时间
         */
        mOption.setHttpTimeOut(30000);
        /**
         * 设置定位间隔,单位毫秒
         */
        mOption.setInterval(2000);
        /**
         * 设置是否返回地址信息
         */
        mOption.setNeedAddress(true);
        /**
         * 设置是否只定位一次
         */
        mOption.setOnceLocation(true);
        /**
         * 设置是否等待wifi刷新后返回最近的定位结果
         */
        mOption.setOnceLocationLatest(false);
        /**
         * 设置网络请求的协议
         */
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        /**
         * 设置是否使用传感器
         */
        mOption.setSensorEnable(true);
        /**
         * 设置是否开启wifi扫描
         */
        mOption.setWifiScan(true);
        /**
         * 开启缓存机制
         */
        mOption.setLocationCacheEnable(true);

        return mOption;
    }

    /**
     * Asks for coarse and fine location under request code 100; the outcome goes to the inherited
     * permissionListener.
     */
    private void getPermission() {
        AndPermission.with(this)
                .requestCode(REQUEST_CODE_PERMISSION_SINGLE)
                .permission("android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION")
                .callback(permissionListener)
                // rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框；
                // 这样避免用户勾选不再提示，导致以后无法申请权限。
                .rationale(new RationaleListener() {
                    // After one refusal, AndPermission's own dialog asks the user before the
                    // system prompt is shown again.
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // 使用AndPermission默认对话框
                         AndPermission.rationaleDialog(mContext, rationale).show();

                    }
                })
                .start();
    }


    /**
     * Written by the location listener alongside the upload copies; this class never reads them
     * back.
     */
    private double latitude;
    private double longitude;

    private void init(double latitude, double longitude) {
        Log.e(TAG, "init: " + latitude + ",," + longitude);
    }

    /**
     * Nearby search: empty keyword, 20 rows per page, limited to a 2000 m circle around lp. Unlike
     * searchPoi, it does not clear listPois first.
     */
    private void poiSearch(double latitude, double longitude) {
        Log.e(TAG, "init: " + latitude + ",," + longitude);
        Logger.i("经纬度", latitude + "," + longitude);

        // If the constructor throws, lp keeps its earlier value, and the null check below stops
        // the search only when no point was ever set.
        try {
            lp = new LatLonPoint(latitude, longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }


        currentPage = 1;
        query = new PoiSearch.Query("", Constant.POI_SEARCH, "");
        query.setPageSize(20);//设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);//设置查第一页
        if (lp != null) {
            Log.e(TAG, "lp" + (lp != null));
            poiSearch = new PoiSearch(mContext, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.setBound(new PoiSearch.SearchBound(lp, 2000));//设置搜索区域：2000米范围
            poiSearch.searchPOIAsyn();
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // Dismissed first, so the dialog closes on every outcome, including dropped results.
        dissmissProgressDialog();
        if (rCode == 1000) {
            if (poiResult != null && poiResult.getQuery() != null) {
                // A result for a query other than the one in the field is dropped without any
                // toast, which keeps a superseded search from mixing into the list.
                if (poiResult.getQuery().equals(query)) {
                    this.poiResult = poiResult;
                    poiItems = this.poiResult.getPois();

                    List<SuggestionCity> suggestionCities = this.poiResult
                            .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
                    if (poiItems != null && poiItems.size() > 0) {
                        if (listPois.contains(poiItems)) {
                            ToastUtils.showToast(mContext, "没有更多搜索结果");
                            return;
                        }
                        // Pages accumulate: for example, nearby page 1 with 20 rows followed by a
                        // load-more page of 20 leaves 40 rows.
                        listPois.addAll(poiItems);
                        adapter.notifyDataSetChanged();
                        Log.e(TAG, "onPoiSearched: " + listPois.size() + ",," + listPois.toString());
                    for (int j = 0; j < poiItems.size(); j++) {
                        Log.e(TAG, "onPoiSearched: each" + poiItems.get(j).toString());
                        }
                    } else if (suggestionCities != null
                            && suggestionCities.size() > 0) {
                        showSuggestCity(suggestionCities);
                    } else {
                        ToastUtils.showToast(mContext,
                                "没有搜索结果");
                    }
                }
            } else {
                ToastUtils.showToast(mContext,
                        "没有搜索结果");
            }
        } else {
            ToastUtils.showToast(getApplicationContext(), "定位搜索失败");
            Log.e(TAG, "onPoiSearched: errorcode" + rCode);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    /**
     * poi没有搜索到数据，显示一些推荐城市的信息
     */
    private void showSuggestCity(List<SuggestionCity> cities) {
        // Joins every suggested city's name, city code and ad code into one toast, one line per
        // city.
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
         ToastUtils.showToast(mContext, infomation);

    }

    /**
     * 获取GPS状态的字符串
     *
     * @param statusCode GPS状态码
     * @return GPS状态的描述
     */
    private String getGPSStatusString(int statusCode) {
        // Codes not listed in the switch return the empty string.
        String statusText = "";
        switch (statusCode) {
            case AMapLocationQualityReport.GPS_STATUS_OK:
                statusText = "GPS状态正常";
                break;
            case AMapLocationQualityReport.GPS_STATUS_NOGPSPROVIDER:
                statusText = "手机中没有GPS Provider，无法进行GPS定位";
                break;
            case AMapLocationQualityReport.GPS_STATUS_OFF:
                statusText = "GPS关闭，建议开启GPS，提高定位质量";
                break;
            case AMapLocationQualityReport.GPS_STATUS_MODE_SAVING:
                statusText = "选择的定位模式中不包含GPS定位，建议选择包含GPS定位的模式，提高定位质量";
                break;
            case AMapLocationQualityReport.GPS_STATUS_NOGPSPERMISSION:
                statusText = "没有GPS定位权限，建议开启gps定位权限";
                break;
        }
        return statusText;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client started by initLocation is released with the screen.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }
}
