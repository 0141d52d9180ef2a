package com.qs10000.jls.yz.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.Interface.HomeStatusListener;
import com.qs10000.jls.yz.Interface.HometitleChangeListener;
import com.qs10000.jls.yz.Interface.OnPermissionSucListener;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.adapter.MyHomeFragmentPagerAdapter;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.bean.SettingInfo;
import com.qs10000.jls.yz.bean.UnReadMessageBean;
import com.qs10000.jls.yz.config.GlideApp;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.utils.DataUtil;
import com.qs10000.jls.yz.utils.DensityUtil;
import com.qs10000.jls.yz.utils.PhoneInfoUtil;
import com.qs10000.jls.yz.utils.PopupWindowUtils;
import com.qs10000.jls.yz.utils.RSAUtils;
import com.qs10000.jls.yz.utils.SPUtils;
import com.qs10000.jls.yz.utils.StatusBarUtil;
import com.qs10000.jls.yz.utils.VersionUpdateUtil;
import com.qs10000.jls.yz.view.DragLayout;
import com.qs10000.jls.yz.view.SlideMenu;
import com.qs10000.jls.yz.view.SwitchView;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements HomeStatusListener,HometitleChangeListener {

    private ImageView activity_iv_user;
    private RelativeLayout main_content;
    private LinearLayout layout_pocket;
    private LinearLayout layout_invite;
    private LinearLayout layout_message_confirm;
    private LinearLayout layout_setup;
    private LinearLayout layout_about;
    private RelativeLayout layout_message_center;
    private TextView tvUnReadMessageNum;
    private SlidingTabLayout tabLayout;
    private ViewPager vp;
    private SwitchView svBusiness;
    private TextView tvBusiness;
    private TextView tvForReason;
    private String reason = "";
    private ImageView ivFailed;
    private TextView tvFailedTip;
    private RelativeLayout layoutFailed;
    private TextView tvConcact;
    private PopupWindow popupWindow;
    private LinearLayout layout_help_center;
    private String doBusiness = "";

    private ImageButton ib_user;
    private LinearLayout layout_order_his;
    private DragLayout dragLayout;
    private TabLayout tab;
    private TabLayout.Tab unTake;
    private TabLayout.Tab unGet;
    private NestedScrollView headZoomScrollView;
    private RelativeLayout headName;
    private LinearLayout leftLayout;
    private SlideMenu slideMenu;
    private DrawerLayout drawerLayout;
    private ImageButton ibScan;
    private static final int REQUEST_CODE = 101;
    private LinearLayout rootView;
    private MyHomeFragmentPagerAdapter adapter;
    private HometitleChangeListener changeListener;
    private List<String> listTitle = new ArrayList<>();

    public HomeStatusListener homeStatusListener;

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        doBusiness = SPUtils.getBusiness(mContext);
        setChangeStatusListener(this);
        setHomeTitleChangeListener(this);
        initView();
        getHeaderImg();
        ZXingLibrary.initDisplayOpinion(this);
    }


    public void setHomeTitleChangeListener(HometitleChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Returns the stored listener, or null when none was set.
     */
    public HometitleChangeListener getHomeTitleChangeListener() {
        if (changeListener != null) {
            return changeListener;
        } else {
            return null;
        }
    }

    private HometitleChangeListener listener=new HometitleChangeListener() {
        @Override
        public void changeTitle(int type, String title) {
            if (title!=null){
                // Same rule as changeTitle on the activity: type indexes the two-entry title list,
                // and the adapter is told so the pager titles refresh.
                listTitle.set(type,title);
                adapter.notifyDataSetChanged();
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // A missing user ID or token sends the user to registration and finishes this screen.
        // getUnreadMessage still runs below in that case.
        if (TextUtils.isEmpty(SPUtils.getUserID(mContext) )|| TextUtils.isEmpty(SPUtils.getToken(mContext))){
            readyGoThenKill(RegisterActivity.class);
        }
        getUnreadMessage();
    }

    private void getUnreadMessage() {
        // params is not declared in this class, so it comes from BaseActivity.
        PostRequest<UnReadMessageBean>postRequest = OkGo.<UnReadMessageBean>post(UrlConstant.MESSAGE_UNREAD_SUM).params(params);
        postRequest.execute(new JsonCallBack<UnReadMessageBean>(UnReadMessageBean.class) {
            @Override
            public void onSuccess(Response<UnReadMessageBean> response) {
                if (response.body().status == 1) {
                    UnReadMessageBean bean = response.body().data;
                    Logger.i("bean sum:" +bean.sum);
                    // A count of zero or less hides the badge; the count is shown as plain text
                    // with no upper limit.
                    if (bean.sum>0){
                        tvUnReadMessageNum.setVisibility(View.VISIBLE);
                        tvUnReadMessageNum.setText(bean.sum+"");
                    }else {
                        tvUnReadMessageNum.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    public void setChangeStatusListener(HomeStatusListener listener) {
        this.homeStatusListener = listener;
    }

    /**
     * Returns the stored listener, or null when none was set.
     */
    public HomeStatusListener getChangeStatusListener() {
        if (homeStatusListener != null) {
            return homeStatusListener;
        } else {
            return null;
        }

    }

    private void initView() {
        main_content = findViewById(R.id.activity_main_layout_content);
        headZoomScrollView = findViewById(R.id.headScrollView);
        headName = findViewById(R.id.head_img_name);
        leftLayout = findViewById(R.id.activity_home_left_layout);
        // On API 23 and above the bars are drawn under the status bar, so the avatar and ll_main2
        // are pushed down by its height to stay visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setFullScreenAndStatusBarText(this,StatusBarUtil.StatusBarLightMode(this));
            BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.activity_iv_user));
            BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.ll_main2));
        }

        // The cast assumes the left layout sits in a FrameLayout and the header in a LinearLayout;
        // changing either parent in the layout throws ClassCastException.
        FrameLayout.LayoutParams LParams = (FrameLayout.LayoutParams) leftLayout.getLayoutParams();
        LinearLayout.LayoutParams headP = (LinearLayout.LayoutParams) headName.getLayoutParams();
            // Screens below 480 dpi get a 280 dp drawer and header, denser ones 260 dp, and both
            // widths are kept equal.
            if (PhoneInfoUtil.getDpi(this)<480f){
                LParams.width = DensityUtil.dip2px(mContext,280.0f);
                headP.width = DensityUtil.dip2px(mContext,280.0f);
            }else {
                LParams.width = DensityUtil.dip2px(mContext,260.0f);
                headP.width = DensityUtil.dip2px(mContext,260.0f);
            }
            leftLayout.setLayoutParams(LParams);
            headName.setLayoutParams(headP);

        ImageButton ibSearch = findViewById(R.id.activity_home_ib_search);
        layout_pocket = findViewById(R.id.activity_home_layout_user_pocket);
        layout_message_confirm = findViewById(R.id.activity_home_layout_message_confirm);
        layout_help_center = findViewById(R.id.activity_home_help_center);
        layout_invite = findViewById(R.id.activity_home_layout_invite);
        layout_setup = findViewById(R.id.activity_home_layout_setup);
        layout_about = findViewById(R.id.activity_home_layout_about);
        layout_order_his = findViewById(R.id.activity_home_order_history);
        layout_message_center = findViewById(R.id.activity_home_layout_messagecenter);
        TextView tvUserName = findViewById(R.id.activity_tv_user_name);
        SharedPreferences userSettings = SPUtils.userSetting(mContext);
        String userName = userSettings.getString("name", "驿站");
        tvUserName.setText(userName);
        activity_iv_user = findViewById(R.id.activity_iv_user);
        tvBusiness = findViewById(R.id.activity_home_tv_business);
        svBusiness = findViewById(R.id.activity_home_sv_business);
        tvUnReadMessageNum = findViewById(R.id.activity_home_tv_message_center_unread_message);
        tabLayout = findViewById(R.id.tl_2);
        ib_user = findViewById(R.id.activity_home_ib_user);
        dragLayout = findViewById(R.id.dl_main);
        dragLayout.setDragListener(new DragLayout.DragListener() {

            @Override
            public void onOpen() {
            }

            @Override
            public void onDrag(float percent) {
            }

            @Override
            public void onClose() {

            }
        });
        vp = findViewById(R.id.activity_home_vp);
        // Keeps up to two pages on each side alive, so with two tabs both fragments stay in memory
        // while switching.
        vp.setOffscreenPageLimit(2);
        // These two entries fix the list size at two; changeTitle later replaces them by index and
        // never adds new ones.
        listTitle.add("待收件"+"(0)");
        listTitle.add("待交接"+"(0)");
        adapter = new MyHomeFragmentPagerAdapter(getSupportFragmentManager(), "home", listTitle,null,listener);
        adapter.notifyDataSetChanged();
        vp.setAdapter(adapter);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The drawer can only be dragged open from the first page, so on the second page a
                // horizontal swipe moves the pager instead.
                if (position==0){
                    dragLayout.setCanOpen(true);
                }else {
                    dragLayout.setCanOpen(false);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (position==0){
                    dragLayout.setCanOpen(true);
                }else {
                    dragLayout.setCanOpen(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        svBusiness.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                //开启营业
                openDoor(1);
            }

            @Override
            public void toggleToOff() {
                //关闭营业
                openDoor(0);
            }
        });

        tabLayout.setTextBold(1);
        tabLayout.setViewPager(vp);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // positionCurr follows taps on the tab strip only; changeTitle uses it to decide
                // whether to re-select.
                positionCurr=position;
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        setOnclick(ib_user,layout_pocket,layout_message_confirm,layout_help_center, layout_invite, layout_setup, layout_about, layout_message_center, ibSearch, layout_order_his);
        // Opens the scanner once permission is granted; its result comes back to onActivityResult
        // under REQUEST_CODE.
        setPermissionListener(new OnPermissionSucListener() {
            @Override
            public void suc() {
                Intent intent = new Intent(HomeActivity.this, ScanQRCodeActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    private int positionCurr;
    /**
     * flag is 1 to start taking orders and 0 to stop; any other value returns after only disabling
     * the switch. The switch is disabled until a request completes, so a second toggle cannot send
     * overlapping requests.
     */
    private void openDoor(int flag) {
        svBusiness.setEnabled(false);
       if (flag==1){
            PostRequest<BaseBean>request = OkGo.<BaseBean>post(UrlConstant.IS_BUSINESS).params("userId", RSAUtils.encryptData(SPUtils.getUserID(mContext)))
                   .params("token",RSAUtils.encryptData(SPUtils.getToken(mContext))).params("flag",RSAUtils.encryptData("1"));
           request.execute(new JsonCallBack<BaseBean>(BaseBean.class) {
               @Override
               public void onSuccess(Response<BaseBean> response) {
                   // On success the new state is written to DataUtil, to shared preferences and to
                   // the header, then broadcast with action "com.yz.isbusiness" and extra info
                   // "open" so other screens can follow it.
                   if (response.body().status==1){
                       ToastUtils.showShort(response.body().msg);
                       DataUtil.isBusiness = "1";
                       SPUtils.setBusiness("1",mContext);
                       setSwt("1");
                       intent = new Intent();
                       intent.setAction("com.yz.isbusiness");
                       intent.putExtra("info", "open");
                       sendBroadcast(intent);
                       svBusiness.setEnabled(true);
                   }else {
                       // Code 504 shows the deposit prompt instead of the server message; either
                       // way the switch is moved back off because the server refused the change.
                       if (response.body().code==504){
                           showPopupWindow();
                       }else {
                           ToastUtils.showShort(response.body().msg);
                       }
                       // The switch is re-enabled here and in onError too, so it can be tried again.
                       svBusiness.toggleSwitch(false);
                       svBusiness.setEnabled(true);
                   }
               }

               @Override
               public void onError(Response<BaseBean> response) {
                   super.onError(response);
                   // A network or parse error also rolls the switch back to off.
                   svBusiness.toggleSwitch(false);
                   svBusiness.setEnabled(true);
               }
           });
       }else if (flag==0){
           PostRequest<BaseBean>request = OkGo.<BaseBean>post(UrlConstant.IS_BUSINESS).params("userId", RSAUtils.encryptData(SPUtils.getUserID(mContext)))
                   .params("token",RSAUtils.encryptData(SPUtils.getToken(mContext))).params("flag",RSAUtils.encryptData("0"));
           request.execute(new JsonCallBack<BaseBean>(BaseBean.class) {
               @Override
               public void onSuccess(Response<BaseBean> response) {
                   // Mirror of the opening branch with flag "0" and broadcast extra "close"; a
                   // refusal or error moves the switch back on.
                   if (response.body().status==1){
                       ToastUtils.showShort(response.body().msg);
                       DataUtil.isBusiness = "0";
                       SPUtils.setBusiness("0",mContext);
                       tvBusiness.setText("未开工");
                       headName.setBackgroundColor(ContextCompat.getColor(mContext,R.color.bg_7e939e));
                       Logger.i("关闭营业：："+svBusiness.getState());
                       setSwt("0");
                       intent = new Intent();
                       intent.setAction("com.yz.isbusiness");
                       intent.putExtra("info", "close");
                       sendBroadcast(intent);
                       svBusiness.setEnabled(true);
                   }else {
                       ToastUtils.showShort(response.body().msg);
                       svBusiness.toggleSwitch(true);
                       svBusiness.setEnabled(true);
                   }
               }

               @Override
               public void onError(Response<BaseBean> response) {
                   super.onError(response);
                   svBusiness.toggleSwitch(true);
                   svBusiness.setEnabled(true);
               }
           });
       }
    }


    private void showPopupWindow() {
        PopupWindowUtils utils = new PopupWindowUtils();
        utils.createType2(tvBusiness, "未交押金", "您还未交押金，暂不能接单，请先交纳押金。", "取消", "交押金", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyGo(MyPocketActivity.class);
                utils.dismiss();
            }
        });
    }

    private void getHeaderImg() {

        Logger.i("getSettingInfo: --"+SPUtils.getToken(mContext));
        // Tagged "Home_img" so onDestroy can cancel it and the callback does not touch views of a
        // destroyed activity.
        PostRequest<SettingInfo> postRequest = OkGo.<SettingInfo>post(UrlConstant.getSaveUserinfo).tag("Home_img");
        postRequest.params("userId",RSAUtils.encryptData(SPUtils.getUserID(mContext))).params("token",RSAUtils.encryptData(SPUtils.getToken(mContext)));
        postRequest.execute(new JsonCallBack<SettingInfo>(SettingInfo.class) {
            @Override
            public void onSuccess(Response<SettingInfo> response) {
                SettingInfo bean = response.body().data;
                // data is read before the status check, so a failed response still needs a body;
                // only status 1 applies the business state and avatar.
                if (response.body().status == 1) {
                    setSwt(bean.doBusiness);
                    Logger.i("dobusiness："+bean.doBusiness);
                    // The server's business flag overwrites the local copy read in onCreate, so
                    // the server value wins after each launch.
                    SPUtils.setBusiness(bean.doBusiness,mContext);

                    // Without a shop image the default head picture is shown and the stored avatar
                    // is left as it was.
                    if (TextUtils.isEmpty(bean.shopImg)) {
                        activity_iv_user.setImageResource(R.drawable.leftbar_img_headsculpture);
                    } else {
                        SPUtils.userSetting(mContext).edit().putString("avatar",bean.shopImg).apply();
                        // Both disk and memory caches are skipped, so a changed avatar at the same
                        // URL is fetched again each time.
                        GlideApp.with(HomeActivity.this)
                                .load(bean.shopImg)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)//缓存不会起作用
                                .skipMemoryCache(true)//内存缓存不会起作用
                                .transform(new CircleCrop())
                                .placeholder(R.drawable.leftbar_img_headsculpture)
                                .into(activity_iv_user);
                    }
                }

            }
        });

    }

    /**
     * isbu is "1" for taking orders and "0" for closed; other values change nothing. A null value
     * throws, since equals is called on it.
     */
    private void setSwt(String isbu) {
        if (isbu.equals("1")) {
            tvBusiness.setText("接单中");
            Logger.i("当前状态::"+svBusiness.getState());
            // Toggles only when the switch is not already on, so an on switch is not toggled again.
            if (svBusiness.getState()!=SwitchView.STATE_SWITCH_ON){
                svBusiness.toggleSwitch(true);
            }
            headName.setBackgroundResource(R.drawable.bg_btn_without_corners);
        } else if (isbu.equals("0")) {
            tvBusiness.setText("未开工");
            svBusiness.toggleSwitch(false);
            headName.setBackgroundColor(ContextCompat.getColor(mContext,R.color.bg_7e939e));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.activity_home_ib_user:
                // Taps while the drawer is dragging, in neither OPEN nor CLOSE, are ignored.
                if (dragLayout.getStatus() == DragLayout.Status.CLOSE) {
                    Logger.i("开启抽屉");
                    dragLayout.open();

                } else if (dragLayout.getStatus() == DragLayout.Status.OPEN) {
                    Logger.i("关闭抽屉");
                    dragLayout.close();

                }
                break;
            case R.id.activity_home_layout_user_pocket:  //我的口袋
                readyGo(MyPocketActivity.class);
                break;

            case R.id.activity_home_layout_message_confirm:  //查看审核结果
                readyGoForResult(ExaminationResultActivity.class, 400);
                break;

            case R.id.activity_home_help_center:  //帮助中心
                readyGo(HelpCenterActivity.class);
                break;
            case R.id.activity_home_layout_setup:  //设置
                readyGo(StageSettingActivity.class);
                break;

            case R.id.activity_home_layout_invite:  //邀请好友
                Bundle bundle = new Bundle();
                // The user ID is added to the invite URL as a plain query value, not encrypted as
                // in the POST requests.
                bundle.putString("url", UrlConstant.INVITE_FIRENDS.concat("?userId=".concat(SPUtils.getUserID(mContext))));
                bundle.putBoolean("isEnsure", false);
                readyGo(WebViewActivity.class, bundle);
                break;
            case R.id.activity_home_layout_about:  //关于我们
                readyGo(AboutActivity.class);
                break;
            case R.id.activity_home_layout_messagecenter:  //消息中心
                readyGo(MessageCenterActivity.class);
                break;
            case R.id.activity_home_ib_search:
                readyGo(OrderSearchActivity.class);
                break;
            case R.id.activity_home_order_history:
                readyGo(OrderHistoryActivity.class);
                break;
        }
    }


    private void showScan() {
        getPermission();
    }

    /**
     * Asks for the camera and storage permissions together with request code 100; if a rationale
     * is needed, the library's dialog is shown first.
     */
    private void getPermission() {
        AndPermission.with(this)
                .requestCode(REQUEST_CODE_PERMISSION_SINGLE)
                .permission(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,//读写权限
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(permissionListener)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(mContext, rationale).show();
                    }
                })
                .start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("HomeActivity --"+requestCode+"--"+requestCode);
        // Any of these screens returning RESULT_OK resets to the first tab and builds a new
        // adapter, so both pages are recreated and reload their lists.
        if (resultCode==RESULT_OK && (requestCode == 500||requestCode==200||requestCode == 400||requestCode==11011)) {
            if (data!=null){
                Logger.i("HomeActivity --"+data.getBooleanExtra("isDone",false));

            }
            tabLayout.setCurrentTab(0);
            adapter = new MyHomeFragmentPagerAdapter(getSupportFragmentManager(), "home",listTitle,null,listener);
            vp.setAdapter(adapter);
        }

        if (requestCode == REQUEST_CODE) {
            //处理扫描结果
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // result_type: 1 = decoded, 2 = decoding failed
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    // A decoded code still gets the not-a-parcel message; result_string is read
                    // but not used.
                    Toast.makeText(HomeActivity.this, "识别失败,您的二维码不是包裹二维码", Toast.LENGTH_LONG).show();
                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(HomeActivity.this, "解析二维码失败", Toast.LENGTH_LONG).show();
                }

            }
        }
    }


    @Override
    public void changeStatus() {
        Logger.i("change");
        // Unlike setSwt, this uses main_color for the header and toggles the switch even if it is
        // already on.
        if (SPUtils.getBusiness(this).equals("1")) {
            tvBusiness.setText("接单中");
            headName.setBackgroundColor(ContextCompat.getColor(mContext,R.color.main_color));
            svBusiness.toggleSwitch(true);
        } else if (SPUtils.getBusiness(this).equals("0")) {
            tvBusiness.setText("未开工");
            svBusiness.toggleSwitch(false);
            headName.setBackgroundColor(ContextCompat.getColor(mContext,R.color.bg_7e939e));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the avatar request carries this tag; the unread count and business requests are not
        // cancelled here.
        OkGo.getInstance().cancelTag("Home_img");

    }

    @Override
    public void changeTitle(int type,String title) {
        Logger.i("change title "+title);
        // Replaces an existing entry, so type must be a valid index into listTitle (0 or 1 as
        // built in initView); a larger value throws IndexOutOfBoundsException. A null title leaves
        // the tabs unchanged.
        if (title!=null){
            listTitle.set(type,title);
            Logger.i("listitle:"+listTitle.size()+","+listTitle.toString());
            // Re-selecting the current tab after its title changes keeps the sliding tab layout on
            // the page the user is viewing when the strip is redrawn.
            if (type==positionCurr){
                tabLayout.setCurrentTab(positionCurr);
            }
            tabLayout.notifyDataSetChanged();
        }
    }
    private boolean isFirst=true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The version check runs only on the first time the window gains focus, once the pager
        // exists for the dialog. Closing the dialog finishes this activity.
        if (hasFocus && isFirst){
            HttpParams params = new HttpParams();
            params.put("versionNo",VERSION);
            params.put("systemType",SOURCE);
            VersionUpdateUtil.getInstance().checkVersion(params, getApplicationContext(), vp, new VersionUpdateUtil.CloseWindow() {
                @Override
                public void close() {
                    HomeActivity.this.finish();
                }
            });
            isFirst=false;
        }
    }
}
