/*
 * Lets the user choose a nearby place as a station address, either from places around the device's
 * location or from a keyword search. When the view is built, the fragment requests location
 * permission, and a grant starts a single AMap location fix. The fix is copied into static
 * DataUtil fields and starts a 2000 m nearby POI search. A keyword search replaces it with a
 * 10-per-page query. Both searches report to onPoiSearched, which appends each page to listPois,
 * the list shown by the adapter; pulling up requests the next page of the same query, and tapping
 * a row stores its title and returns to the address fragment.
 */
package com.qs10000.jls.yz.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.qs10000.jls.yz.activities.AuthenticationActivity;
import com.qs10000.jls.yz.adapter.PoiItemAdapter;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.utils.DataUtil;
import com.qs10000.jls.yz.utils.ToastUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.List;

public class StagePoiFragment extends BaseFragment implements PoiSearch.OnPoiSearchListener {
    private String TAG = "StagePoiFragment";
    private Context mContext;
    private AuthenticationActivity aa;
    private StageAddressFragment stageAddressFragment;
    private TextView tvcancel;
    private EditText etkey;
    private RecyclerView recyclerView;
    /**
     * Set to 1 whenever a new nearby or keyword search starts, and raised by loadmore; it stays 0
     * until the first search begins.
     */
    private int currentPage = 0;// 当前页面
    private PoiItemAdapter adapter;
    /**
     * query, poiSearch and poiResult describe the latest search; loadmore reuses them to fetch the
     * next page, and onPoiSearched ignores results whose query is not equal to this field.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private PoiResult poiResult; // poi返回的结果
    private ProgressDialog progDialog = null;// 搜索时进度条
    private double longitude;
    private double latitude;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private LatLonPoint lp;
    private List<PoiItem> poiItems;
    /**
     * The adapter is built over this list, so rows are added or cleared here and the adapter is
     * then notified; the click handler indexes it by row position.
     */
    private List<PoiItem> listPois = new ArrayList<>();

    /**
     * Receives the one fix requested by initLocation, since the option sets single-shot location.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (loc != null) {
                StringBuffer sb = new StringBuffer();
                //errCode等于0代表定位成功，其他的为定位失败
                if (loc.getErrorCode() == 0) {
                    sb.append("定位成功" + "\n");
                    //初始化经纬度
                    longitude = loc.getLongitude();
                    latitude = loc.getLatitude();
                    // On success, the coordinates, accuracy, ad code, province and city are
                    // published through static DataUtil fields before the nearby search starts.
                    DataUtil.latitude = latitude;
                    DataUtil.longitude = longitude;
                    DataUtil.high_precision = loc.getAccuracy();
                    DataUtil.adCode = loc.getAdCode();
                    DataUtil.province = loc.getProvince();
                    DataUtil.city = loc.getCity();
                    Logger.i("当前位置",loc.getLatitude()+"--"+loc.getLongitude());
                    poiSearch(loc.getLatitude(), loc.getLongitude());
                } else {
                    //定位失败
                    sb.append("定位失败" + "\n");
                    sb.append("错误码:" + loc.getErrorCode() + "\n");
                    sb.append("错误信息:" + loc.getErrorInfo() + "\n");
                    sb.append("错误描述:" + loc.getLocationDetail() + "\n");
                }
            } else {
                Log.e(TAG, "onLocationChanged: 定位失败 loc is null");
            }
        }
    };
    private SpringView spv;

    @Override
    protected int inflateView() {
        return R.layout.fragment_stage_poi;
    }

    @Override
    protected void initView(View view) {
        // The host must be an AuthenticationActivity, or this cast throws; the address fragment it
        // returns to is read from that activity here.
        aa = (AuthenticationActivity) getActivity();
        stageAddressFragment = aa.addressFragment;
        mContext = getContext();
        tvcancel = view.findViewById(R.id.tv_fragment_stage_poi_cancel);
        etkey = view.findViewById(R.id.et_fragment_stage_addr_poi_keyword);
        recyclerView = view.findViewById(R.id.recy_fragment_stage_poi);
        spv = view.findViewById(R.id.spv_fragment_stage_poi);
        spv.setType(SpringView.Type.FOLLOW);
        spv.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {


            }

            @Override
            public void onLoadmore() {
                loadmore();
                // The spring's loading state is closed after a fixed 1000 ms, whether or not the
                // next page has arrived by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        spv.onFinishFreshAndLoad();

                    }
                }, 1000L);

            }
        });
        spv.setFooter(new DefaultFooter(mContext));


        // Only the IME search action is handled; returning false in every case leaves the editor's
        // default action handling in place.
        etkey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        KeyboardUtils.hideSoftInput(etkey);
                        if (TextUtils.isEmpty(etkey.getText().toString())) {
                            ToastUtils.showToast(mContext, "请输入搜索内容");
                        } else {
                            searchPoi(etkey.getText().toString());//通过关键字搜索
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        setOnclick(tvcancel);
        // The adapter must exist before any search runs, because searchPoi and onPoiSearched
        // notify it; initRecycler therefore runs before the permission request.
        initRecycler();
        // The grant callback is registered before getPermission starts the request, so a grant
        // leads straight to initLocation.
        setPermissionListener(new OnPermissionSucListener() {
            @Override
            public void suc() {
                initLocation();
            }
        });
        getPermission();
    }


    /**
     * Does nothing until a first result has arrived. With getPageCount() 3 and currentPage 1, two
     * calls fetch pages 2 and 3; a third call finds 3 is not greater than 3 and only shows the
     * toast.
     */
    private void loadmore() {
        if (query != null && poiSearch != null && poiResult != null) {
            // AMap's pages start at 1, so the last page is getPageCount().
            if (poiResult.getPageCount() > currentPage) {
                currentPage++;
                Log.e(TAG, "loadmore: currentpage:" + currentPage);
                query.setPageNum(currentPage);// 设置查询下一页
                poiSearch.searchPOIAsyn();
            } else {
                ToastUtils.showToast(mContext, "没有搜索结果");
            }
        }
    }

    /**
     * Unlike the nearby search, this query sets no search bound and returns 10 items per page.
     */
    private void searchPoi(String key) {
        showProgressDialog(key);//显示搜索进度框
        // A new keyword search clears earlier results from the screen too.
        listPois.clear();
        adapter.notifyDataSetChanged();
        currentPage = 1;
        //poi搜索
        query = new PoiSearch.Query(key, "120000|190100|190108|190109|" +
                "190200|" +
                "190400|190401|190402|190403|" +
                "190500|" +
                "190600|" +
                "190700", "");
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查询的页码
        //构建 poiSearch 对象
        poiSearch = new PoiSearch(mContext, query);
        //设置监听
        poiSearch.setOnPoiSearchListener(this);
        //调用poi搜索
        poiSearch.searchPOIAsyn();
    }
    /**
     * Both overloads reuse the single progDialog instance and differ only in their message. The
     * user can cancel it with back or an outside touch, and onPoiSearched dismisses it.
     */
    public void showProgressDialog() {
        if (progDialog == null) {
            progDialog = new ProgressDialog(mContext);
        }
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setCanceledOnTouchOutside(true);
        progDialog.setMessage("正在定位:\n");
        progDialog.show();
    }

    private void showProgressDialog(String key) {
        if (progDialog == null) {
            progDialog = new ProgressDialog(mContext);
        }
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setCanceledOnTouchOutside(true);
        progDialog.setMessage("正在搜索:\n" + key);
        progDialog.show();
    }

    /**
     * 隐藏进度条
     */
    private void dissmissProgressDialog() {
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
                // The title is written to DataUtil.addrLocate before the activity switches
                // fragments and this fragment's back stack entry is popped.
                DataUtil.addrLocate = listPois.get(position).getTitle();
                aa.switchFragment(stageAddressFragment,true);
                getFragmentManager().popBackStackImmediate();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void startLocation() {
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_fragment_stage_poi_cancel:
                getActivity().onBackPressed();
                break;
        }
    }

    //初始化定位客户端并开始定位
    private void initLocation() {
        // Runs only from the permission grant callback; the client is kept in a field so onDestroy
        // can release it.
        showProgressDialog();
        locationClient = new AMapLocationClient(mContext);
        locationOption = getDefaultOption();
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();
    }

    /**
     * 用来获取定位权限
     */
    private void getPermission() {
        // Requests coarse and fine location together. If the system asks for a rationale, the
        // library's rationale dialog is shown before the request continues.
        AndPermission.with(this)
                .requestCode(REQUEST_CODE_PERMISSION_SINGLE)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .callback(permissionListener)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        /**
                         *显示权限说明弹窗
                         */
                        AndPermission.rationaleDialog(mContext, rationale).show();

                    }
                })
                .start();
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        /**
         * 定位方式(高精度，低功耗，仅设备定位)
         */
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        /**
         *  是否GPS优先
         */
        option.setGpsFirst(false);
        /**
         * HTTP请求超时时间。单位毫秒，默认为30000毫秒。在仅设备模式下无效。
         */
        option.setHttpTimeOut(30000);
        /**
         * 是否需要最新的定的结果回调
         */
        option.setOnceLocationLatest(false);
        /**
         *设置是否返回地址信息，默认返回。
         */
        option.setNeedAddress(true);
        // With single-shot location on, the listener fires once per startLocation call, and the
        // interval set below has no effect.
        option.setOnceLocation(true);// true 单次定位   false 连续定位
        /**
         * 设置网络请求的协议，可选HTTP或者HTTPS,默认为HTTP
         */
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        /**
         * 设置发送定位请求的时间间隔,最小值为2000，如果小于2000，会按照2000算;连续定位才生效。
         */
        option.setInterval(2000);
        //可选，开启传感器运动
        option.setSensorEnable(true);
        //可选，是否允许扫描WIFI
        option.setWifiScan(true);
        //是否开启缓存功能
        option.setLocationCacheEnable(true);

        return option;
    }

    private void init(double la, double lg) {
        Log.e(TAG, "init: " + la + ",," + lg);
    }

    /**
     * Starts the keyword-less search around the fix. If building the point throws, lp keeps its
     * earlier value; on a first run that is null, so no search starts.
     */
    private void poiSearch(double la, double lg) {
        Log.e(TAG, "init: " + la + ",," + lg);
        Logger.i("经纬度",la+","+lg);
        try {
            lp = new LatLonPoint(la, lg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //poi搜索
        currentPage = 1;
        query = new PoiSearch.Query("", "120000|" +
                "190100|190108|190109|" +
                "190200|" +
                "190400|190401|190402|190403|" +
                "190500|" +
                "190600|" +
                "190700", "");
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查询的页码
        if (lp != null) {
            Log.e(TAG, "lp" + (lp != null));
            //构建 poiSearch 对象
            poiSearch = new PoiSearch(mContext, query);
            //设置监听
            poiSearch.setOnPoiSearchListener(this);
            //设置搜索中心点及范围
            poiSearch.setBound(new PoiSearch.SearchBound(lp, 2000));
            //调用poi搜索
            poiSearch.searchPOIAsyn();
        }
    }

    /**
     * The dialog is dismissed first, so it closes on success and on failure. The code treats rCode
     * 1000 as success and any other code as a failed search.
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        //隐藏进度框
        dissmissProgressDialog();
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Results from a query that a newer search has replaced are dropped here without a
                // message.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    // 取得当前页的poiitem数据
                    poiItems = poiResult.getPois();
                    List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys();
                    if (poiItems != null && poiItems.size() > 0) {
                        if (listPois.contains(poiItems)) {
                            ToastUtils.showToast(mContext, "没有更多搜索结果");
                        } else {
                            // Pages accumulate: with a page size of 10, page 1 followed by page 2
                            // from loadmore leaves 20 rows.
                            listPois.addAll(poiItems);
                            adapter.notifyDataSetChanged();
                            Log.e(TAG, "onPoiSearched: " + listPois.size() + ",," + listPois.toString());
                            for (int i = 0; i < poiItems.size(); i++) {
                                Log.e(TAG, "onPoiSearched: " + "each" + poiItems.get(i).toString());
                            }
                        }
                    } else if (suggestionCities != null
                            && suggestionCities.size() > 0) {
                        showSuggestCity(suggestionCities);
                    } else {
                        ToastUtils.showToast(mContext, "没有搜索结果");
                    }
                }
            } else {
                ToastUtils.showToast(mContext, "没有搜索结果");
            }
        } else {
            // getActivity() is null if the callback arrives after the fragment is detached.
            ToastUtils.showToast(mContext.getApplicationContext(), "定位搜索失败");
            Log.e(TAG, "onPoiSearched: errorcode" + rCode);
        }
    }


    /**
     * 显示建议城市
     *
     * @param cities
     */
    private void showSuggestCity(List<SuggestionCity> cities) {
        // Builds one line per suggested city, with its name, city code and ad code, and shows them
        // all in a single toast.
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:"
                    + cities.get(i).getCityName()
                    + "城市区号:"
                    + cities.get(i).getCityCode()
                    + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
        ToastUtils.showToast(mContext, infomation);

    }

    /**
     * 获取GPS状态的字符串
     *
     * @param statusCode GPS状态码
     * @return
     */
    private String getGPSStatusString(int statusCode) {
        String statusText = "";
        switch (statusCode) {
            case 0:
                statusText = "GPS状态正常";
                break;
            case 1:
                statusText = "手机中没有GPS Provider，无法进行GPS定位";
                break;
            case 2:
                statusText = "GPS关闭，建议开启GPS，提高定位质量";
                break;
            case 3:
                statusText = "选择的定位模式中不包含GPS定位，建议选择包含GPS定位的模式，提高定位质量";
                break;
            case 4:
                statusText = "没有GPS定位权限，建议开启gps定位权限";
                break;
        }
        return statusText;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client started by initLocation is released with the fragment.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }
}
