/*
 * Shows and edits a station's settings: shop image, type label, masked phone, voice alerts and
 * business hours. onCreate calls initView, which binds views, wires the voice and all-day switches
 * and fills the hour and minute lists, then initData, which loads the current settings and hands
 * them to setLayout. Changes to business hours go through subWorkTime, either from the all-day
 * switch or from the time picker that is rebuilt on each tap of the time row. A new shop image
 * goes from selectImg through onActivityResult to uploadImg. The fields hours, minutes and timeStr
 * are shared by the loader, the picker and the request callbacks.
 */
package com.qs10000.jls.yz.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.bean.SettingInfo;
import com.qs10000.jls.yz.config.GlideApp;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.DialogCallback;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.DataUtil;
import com.qs10000.jls.yz.utils.PhoneInfoUtil;
import com.qs10000.jls.yz.utils.RSAUtils;
import com.qs10000.jls.yz.utils.SPUtils;
import com.qs10000.jls.yz.view.MyOptiosPickerView;
import com.qs10000.jls.yz.view.SwitchView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StageSettingActivity extends BaseActivity
{
    private ImageView iv_setting_img;
    private RelativeLayout rl_setting_time;
    private TextView tvStageType;
    private TextView tv_setting_phone;


    /**
     * Filled once by initTime() with "00" to "23". minutes holds only "00" and "30". The picker's
     * wheel indices are looked up in these same lists when a selection comes back.
     */
    private List<String> hours = new ArrayList<>();
    private List<String> minutes = new ArrayList<>();

    /**
     * Replaced on every tap of the time row. The cancel and finish buttons in its custom layout
     * read this field, so they act on the latest picker.
     */
    private MyOptiosPickerView pvNoLinkOptions;
    private RelativeLayout layout_sel_time;
    private TextView tv_sel_time;



    private TextView tv_setting_time;


    /**
     * Set in onActivityResult to the compressed path if there is one, otherwise to the original
     * path, and then uploaded.
     */
    private String img_path = "";

    private SwitchView sv_stage_setting;
    private SwitchView sv_voice;

    private Handler mHanlder = new Handler();


    private static final int REQUEST_IMAGE = 10010;


    private SwitchView sv_all_day;



    private ImageView ivtimeArrow;
    private LinearLayout li_layout_sel_time;
    private boolean isShowLilayoutTime = true;
    /**
     * Sent, encrypted, as the "flag" parameter by doBusiness. It is copied to DataUtil and SPUtils
     * only after the server returns status 1.
     */
    private String isBusiness = "0";




    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stage_setting);
        initView();
        initData();
    }

    /**
     * Posts the encrypted user id and token. On status 1 the returned data goes to setLayout; any
     * other status shows the server message. The request is tagged with this activity so that
     * onDestroy can cancel it.
     */
    private void initData()
    {

        OkGo.<SettingInfo>post(UrlConstant.getSaveUserinfo).tag(this)
                .params("userId", RSAUtils.encryptData(SPUtils.getUserID(mContext)))
                .params("token", RSAUtils.encryptData(SPUtils.getToken(mContext)))
                .execute(new JsonCallBack<SettingInfo>(SettingInfo.class)
                {
                    @Override
                    public void onSuccess(Response<SettingInfo> response)
                    {
                        SettingInfo settingInfo = response.body().data;
                        if (response.body().status == 1)
                        {
                            setLayout(settingInfo);


                        } else
                        {
                            ToastUtils.showShort(response.body().msg);
                        }
                    }
                });

    }


    /**
     * Starts empty. setType appends a label to it, so after the single call from setLayout it
     * holds just that label.
     */
    String stageType = "";
    /**
     * Holds the hours as "HH:mm-HH:mm", set from the server in setLayout or from the picker. It is
     * shown again when switching back to non-all-day succeeds.
     */
    private String timeStr;

    private void setLayout(SettingInfo settingInfo)
    {
        Logger.i(settingInfo.shopImg + ",," + settingInfo.type + "," + settingInfo.businessTime + "," + settingInfo.samplingTime + "," + settingInfo.phone + "," + settingInfo.doBusiness);


        // Both the disk and memory caches are skipped, so the image is fetched from its URL each
        // time and not from a cached copy.
        GlideApp.with(this)
                .load(settingInfo.shopImg)
                .placeholder(R.drawable.img_touxingbig)
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .into(iv_setting_img);


        tv_setting_phone.setText(PhoneInfoUtil.getHidePhoneNum(settingInfo.phone));


        // If either bound is missing, the station is shown as open all day. The time row is made
        // unclickable so the picker cannot open while the switch is on.
        if (TextUtils.isEmpty(settingInfo.businessTime) || TextUtils.isEmpty(settingInfo.samplingTime))
        {
            tv_sel_time.setText("全天24小时");
            sv_all_day.toggleSwitch(true);
            layout_sel_time.setClickable(false);


        } else
        {
            // For example, "08:00" and "18:30" give "08:00-18:30", the same "-" format that
            // subWorkTime splits.
            timeStr = settingInfo.businessTime + "-" + settingInfo.samplingTime;
            tv_sel_time.setText(timeStr);
            sv_all_day.toggleSwitch(false);



        }

        // Type codes "0" to "4" are mapped to labels in setType.
        if (!TextUtils.isEmpty(settingInfo.type))
        {
            setType(settingInfo.type);
        }

    }

    /**
     * A code outside "0" to "4" matches no case, so the text view gets stageType unchanged.
     */
    private void setType(@NonNull String type)
    {
        switch (type)
        {
            case "0":
                stageType = stageType + "便利店";
                break;
            case "1":
                stageType = stageType + "服装店";
                break;
            case "2":
                stageType = stageType + "副食品店";
                break;
            case "3":
                stageType = stageType + "社区水站";
                break;
            case "4":
                stageType = stageType + "其他";
                break;

        }

        tvStageType.setText(stageType);
    }


    /**
     * Views that are only needed for click handling stay local. Those used later by callbacks are
     * kept in fields.
     */
    private void initView()
    {
        initTitle("驿站设置");
        iv_setting_img = findViewById(R.id.iv_setting_img);
        RelativeLayout rl_setting_type = findViewById(R.id.rl_setting_type);
        rl_setting_time = findViewById(R.id.rl_setting_time);
        tvStageType = findViewById(R.id.tv_stage_type);
        RelativeLayout rl_setting_phone = findViewById(R.id.rl_setting_phone);
        tv_setting_phone = findViewById(R.id.tv_setting_phone);



        RelativeLayout rl_setting_printer = findViewById(R.id.rl_setting_printer);
        Button bt_exit = findViewById(R.id.bt_exit);

        li_layout_sel_time = findViewById(R.id.activity_stage_setting_layout_time_sel);

        layout_sel_time = findViewById(R.id.stage_sel_layout_time);

        sv_all_day = findViewById(R.id.sv_stage_sel_24);
        tv_sel_time = findViewById(R.id.stage_sel_time_tv);

        sv_voice = findViewById(R.id.sv_stage_setting_voice);


        // The switch starts in the state of the stored voice preference.
        if (SPUtils.getVoice(this))
        {
            sv_voice.toggleSwitch(true);
        } else
        {
            sv_voice.toggleSwitch(false);


        }
        // Each toggle writes both the stored preference and the in-memory DataUtil.isVoice. The
        // listener then calls toggleSwitch itself to move the switch to the new state.
        sv_voice.setOnStateChangedListener(new SwitchView.OnStateChangedListener()
        {
            @Override
            public void toggleToOn()
            {
                SPUtils.setVoice(true, StageSettingActivity.this);
                DataUtil.isVoice = true;
                sv_voice.toggleSwitch(true);
            }

            @Override
            public void toggleToOff()
            {
                DataUtil.isVoice = false;
                SPUtils.setVoice(false, StageSettingActivity.this);
                sv_voice.toggleSwitch(false);


            }
        });



        // onClick below switches on the ids of these views.
        setOnclick(iv_setting_img, rl_setting_type, rl_setting_time, rl_setting_phone, rl_setting_printer, bt_exit, layout_sel_time);

        // Turning the switch on locks the time row and submits all-day (workingType "0") through a
        // null time. Turning it off unlocks the row and sends the "非全天" marker, which submits
        // workingType "1" with no times.
        sv_all_day.setOnStateChangedListener(new SwitchView.OnStateChangedListener()
        {

            @Override
            public void toggleToOn()
            {
                sv_all_day.toggleSwitch(true);

                layout_sel_time.setClickable(false);
                subWorkTime(null, "time");


            }

            @Override
            public void toggleToOff()
            {
                sv_all_day.toggleSwitch(false);
                layout_sel_time.setClickable(true);
                subWorkTime("非全天", "time");


            }
        });
        // Must run before the time row can be tapped, because the picker built in onClick reads
        // the hours and minutes lists.
        initTime();
    }

    /**
     * Posts the encrypted isBusiness value as "flag". On status 1 it shows the message and stores
     * the flag in DataUtil and SPUtils. Otherwise, and on error, it only shows the server message.
     */
    private void doBusiness(int type)
    {
        Logger.i("FLAG--" + isBusiness);
        OkGo.<BaseBean>post(UrlConstant.IS_BUSINESS)
                .params("userId", RSAUtils.encryptData(SPUtils.getUserID(mContext)))
                .params("token", RSAUtils.encryptData(SPUtils.getToken(mContext)))
                .params("flag", RSAUtils.encryptData(isBusiness))
                .execute(new JsonCallBack<BaseBean>(BaseBean.class)
                {
                    @Override
                    public void onSuccess(Response<BaseBean> response)
                    {
                        if (response.body().status == 1)
                        {


                            ToastUtils.showShort(response.body().msg);
                            if (type == 1)
                            {


                            } else
                            {


                            }
                            Logger.i("yingye?" + isBusiness);
                            DataUtil.isBusiness = isBusiness;
                            SPUtils.setBusiness(isBusiness, mContext);

                        } else
                        {


                            // Reading the message is wrapped so that a missing body prints a stack
                            // trace and does not crash the callback.
                            try
                            {
                                ToastUtils.showShort(response.body().msg);

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean> response)
                    {
                        try
                        {
                            ToastUtils.showShort(response.body().msg);

                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_setting_img:
                selectImg();
                break;
            case R.id.rl_setting_phone:
                // The bind screen gets the full stored number, not the masked text shown in the
                // row.
                Bundle bundle = new Bundle();
                bundle.putString("phone", SPUtils.getPhone(mContext)); // the row shows it masked
                readyGo(BindPhoneActivity.class, bundle);
                break;
            case R.id.rl_setting_printer:

                readyGo(PrintSettingActivity.class);
                break;
            case R.id.stage_sel_layout_time:
                // A new picker is built on each tap with tv_sel_time as its target. It is then
                // shown anchored on rl_setting_time.
                initTime(tv_sel_time, "工作时间");
                pvNoLinkOptions.show(rl_setting_time, true);
                break;
            case R.id.bt_exit:
                // With the id and token empty, StartActivity's check sends the next launch to
                // RegisterActivity. finish closes only this screen.
                SPUtils.setUserID("", mContext);
                SPUtils.setToken("", mContext);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * For example, a=7 adds "07" and a=15 adds "15", giving 24 entries at indexes 0 to 23. A
     * second call would append duplicates, so it runs only once, from initView.
     */
    private void initTime()
    {
        for (int a = 0; a < 24; a++)
        {
                if(a<10)
                {
                    hours.add("0" + a );

                }else{
                    hours.add("" + a);
                }

        }

        minutes.add("00");
        minutes.add("30");
    }


    /**
     * Opens the gallery for a single image, with a camera option, a 3:2 crop and compression. The
     * result arrives in onActivityResult under PictureConfig.CHOOSE_REQUEST.
     */
    public void selectImg()
    {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(true)
                    .enableCrop(true)
                .compress(true)
                .withAspectRatio(3, 2)
                .minimumCompressSize(1024)
                .forResult(PictureConfig.CHOOSE_REQUEST);

    }

    /**
     * The picker has four wheels (start hour, start minute, end hour, end minute) fed from the
     * shared lists.
     */
    private void initTime(final TextView textView, String title)
    {

// 初始化



        pvNoLinkOptions = new MyOptiosPickerView.Builder(mContext, new MyOptiosPickerView
                .OnOptionsSelectListener()
        {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, int options4, View v)
            {
                // For example, indices 8, 0, 18 and 1 give "08:00-18:30".
                String timeRange = hours.get(options1) + ":" + minutes.get(options2) + "-" + hours.get
                        (options3) + ":" + minutes.get(options4);
                // When called from onClick, textView is tv_sel_time itself, so the same label is
                // set twice.
                textView.setText(timeRange);
                tv_sel_time.setText(timeRange);

                timeStr = timeRange;
                // The range is submitted right away; subWorkTime splits it at "-".
                subWorkTime(timeRange, "time");
            }
        })
                .setLayoutRes(R.layout.layout_timepick, new CustomListener()
                {
                    @Override
                    public void customLayout(View v)
                    {
                        final TextView tvFinish = v.findViewById(R.id.tv_finish);
                        final TextView tvCancel = v.findViewById(R.id.tv_cancel);
                        tvCancel.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                pvNoLinkOptions.dismiss();
                            }
                        });

                        tvFinish.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // returnData delivers the current wheel positions to
                                // onOptionsSelect; the picker is dismissed afterwards.
                                pvNoLinkOptions.returnData();
                                pvNoLinkOptions.dismiss();
                            }
                        });

                    }
                }).setSelectOptions(8, 0, 24, 0).  //设置默认选中项
                setTitleText(title)
                .setContentTextSize(18)//设置滚轮文字大小
                .setDividerColor(getResources().getColor(R.color.main_color))//设置分割线的颜色
                .setBgColor(Color.WHITE)
                .setTextColorOut(getResources().getColor(R.color.text_ad))
                .setTitleBgColor(Color.WHITE)
                .isDialog(false)
                .setTextColorCenter(getResources().getColor(R.color.main_color))//设置选中项文字颜色
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setLabels("时", "分", "时", "分")
                .setBackgroundId(0x26262626) //设置外部遮罩颜色
                .build();
        // The same list objects are looked up by index in onOptionsSelect, so wheel positions and
        // labels stay aligned.
        pvNoLinkOptions.setNPicker(hours, minutes, hours, minutes);
    }


    /**
     * When kind is "time", businessTime selects one of three requests: null or empty for all day,
     * "非全天" for non-all-day without times, or a "start-end" range. When kind is "img",
     * DataUtil.shopImg is submitted. Every request shares the params set plus its own fields.
     */
    private void subWorkTime(String businessTime, String kind)
    {
        if (kind.equals("time"))
        {
            // TextUtils.isEmpty is checked first, so a null businessTime never reaches equals.
            if (TextUtils.isEmpty(businessTime) || businessTime.equals("") || businessTime == null)
            {
                // workingType "0" marks all-day. On success the label is reset to the all-day
                // text.
                OkGo.<BaseBean>post(UrlConstant.MODIFY_SETTING)
                        .params(params)
                        .params("workingType", "0")

                        .execute(new DialogCallback<BaseBean>(BaseBean.class, this)
                        {
                            @Override
                            public void onSuccess(Response<BaseBean> response)
                            {
                                BaseBean bean = response.body();
                                Logger.i(bean.code + "--" + bean.status + "--" + bean.msg);
                                if (bean.status == 1)
                                {
                                    ToastUtils.showShort("修改设置成功");
                                    tv_sel_time.setText("全天24小时");

                                } else
                                {

                                    ToastUtils.showShort(bean.msg);
                                }
                            }
                        });
            } else
            {
                // This branch sends workingType "1" without times. On success the label goes back
                // to the last known timeStr.
                if (businessTime.equals("非全天"))
                {

                    OkGo.<BaseBean>post(UrlConstant.MODIFY_SETTING)
                            .params(params)
                            .params("workingType", "1")


                            .execute(new DialogCallback<BaseBean>(BaseBean.class, this)
                            {
                                @Override
                                public void onSuccess(Response<BaseBean> response)
                                {

                                    Logger.i("驿站设置修改结果::" + response.body().msg);


                                    BaseBean bean = response.body();
                                    Logger.i(bean.code + "--" + bean.status + "--" + bean.msg);
                                    if (bean.status == 1)
                                    {
                                        ToastUtils.showShort("修改设置成功");
                                        tv_sel_time.setText(timeStr);

                                    } else
                                    {

                                        ToastUtils.showShort(bean.msg);
                                    }
                                }
                            });
                } else
                {
                    // The input must contain "-", which the picker's format always has. For
                    // example, "08:00-18:30" gives starttime "08:00" and endTime "18:30".
                    String[] time = businessTime.split("-");
                    String starttime = time[0];
                    String endTime = time[1];
                    Logger.i(starttime + "--" + endTime);

                    OkGo.<BaseBean>post(UrlConstant.MODIFY_SETTING)
                            .params(params)
                            .params("workingType", "1")
                            .params("businessTime", starttime)
                            .params("samplingTime", endTime)


                            .execute(new DialogCallback<BaseBean>(BaseBean.class, this)
                            {
                                @Override
                                public void onSuccess(Response<BaseBean> response)
                                {
                                    BaseBean bean = response.body();
                                    Logger.i(bean.code + "--" + bean.status + "--" + bean.msg);
                                    if (bean.status == 1)
                                    {
                                        // The label is not updated here, because the picker
                                        // already set it before the request.
                                        ToastUtils.showShort("修改设置成功");

                                    } else
                                    {

                                        ToastUtils.showShort(bean.msg);
                                    }
                                }
                            });
                }

            }


        } else if (kind.equals("img"))
        {
            // Sends DataUtil.shopImg with audit_flag "0". A success toast says the image was
            // submitted for review.
            OkGo.<BaseBean>post(UrlConstant.SAVE_USERINFO)
                    .params("token", RSAUtils.encryptData(SPUtils.getToken(mContext)))
                    .params("userId", RSAUtils.encryptData(SPUtils.getUserID(mContext)))
                    .params("audit_flag", "0")
                    .params("shopImg", DataUtil.shopImg)

                    .execute(new DialogCallback<BaseBean>(BaseBean.class, this)
                    {
                        @Override
                        public void onSuccess(Response<BaseBean> response)
                        {
                            BaseBean bean = response.body();
                            Logger.i(bean.code + "--" + bean.status + "--" + bean.msg);
                            if (bean.status == 1)
                            {
                                ToastUtils.showShort("提交审核成功");

                            } else
                            {

                                ToastUtils.showShort(bean.msg);
                            }
                        }
                    });
        }


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {


        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for PictureConfig.CHOOSE_REQUEST is handled. Selection is
        // single, so index 0 is the only item.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK)
        {
            List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
            LocalMedia media = result.get(0);
            if (media.isCompressed())
            {
                img_path = media.getCompressPath();

            } else
            {
                img_path = media.getPath();
            }
            uploadImg(new File(img_path));
        }


    }

    /**
     * Posts the file as multipart with fileType "3". On status 1 it shows a toast and loads the
     * local file into the image view. A null body or another status does nothing.
     */
    private void uploadImg(final File file)
    {
        OkGo.<BaseBean>post(UrlConstant.IMG_UPLOAD)
                .params(params)
                .params("fileType", "3")
                .params("file", file)
                .execute(new DialogCallback<BaseBean>(BaseBean.class, this)
                {
                    @Override
                    public void onSuccess(Response<BaseBean> response)
                    {
                        BaseBean basebean = response.body();
                        if (basebean != null)
                        {
                            if (basebean.status == 1)
                            {
                                com.qs10000.jls.yz.utils.ToastUtils.showToast(mContext, "上传成功");
                                // isDestroyed needs API 17. Older devices fall back to
                                // isFinishing, so Glide is not started on a dead activity.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                {
                                    if (!isDestroyed())
                                    {
                                        GlideApp.with(StageSettingActivity.this).load(file).into(iv_setting_img);
                                    }
                                } else
                                {
                                    if (!isFinishing())
                                    {
                                        GlideApp.with(StageSettingActivity.this).load(file).into
                                                (iv_setting_img);
                                    }
                                }


                            }
                        }

                    }


                    @Override
                    public void onError(Response<BaseBean> response)
                    {
                        // Network failures are turned into a toast by NetExceptionToast.
                        NetExceptionToast.netExceptionToast(response.getException(), mContext);
                    }


                    @Override
                    public String setDialogMessage()
                    {
                        return "正在上传图片";
                    }
                });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels requests tagged with this activity; the settings load in initData is one of
        // them.
        OkGo.getInstance().cancelTag(this);
    }

}
