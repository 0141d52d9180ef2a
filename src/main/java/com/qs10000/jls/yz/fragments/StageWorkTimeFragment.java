/*
 * Collects the shop's working-hours choice as the last registration step and submits the
 * registration data. A switch picks either all-day mode (0) or a custom range (1), and updates
 * timeModel and the look of the time field together. In custom mode, tapping the field builds a
 * four-wheel picker from the hour and minute lists, and that picker writes "HH:MM-HH:MM" into
 * tvSet. On "next", submitInfo reads that text back, splits it into open and close times, stores
 * them in DataUtil's static fields and posts them with other DataUtil values. initTime must fill
 * the lists before any picker is built.
 */
package com.qs10000.jls.yz.fragments;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.HomeActivity;
import com.qs10000.jls.yz.activities.RegisterActivity;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.DialogCallback;
import com.qs10000.jls.yz.utils.DataUtil;
import com.qs10000.jls.yz.utils.RSAUtils;
import com.qs10000.jls.yz.utils.SPUtils;
import com.qs10000.jls.yz.view.MyOptiosPickerView;
import com.qs10000.jls.yz.view.SwitchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 1、阶段工作时间
 * 2、提交所有注册信息
 */
public class StageWorkTimeFragment extends BaseFragment {

    /**
     * tvSet both shows the chosen range and serves as the only source submitInfo parses, so its
     * text format is a contract between the picker and submission.
     */
    private TextView tvNext,tvSet,tvTimeName;
    private SwitchView wtSwitch;
    private String[] wts=null;
    private static String openname="营业时间",closename="打烊时间";
    /**
     * Holds "00" to "23" zero-padded, so a list index equals the hour value it shows.
     */
    public List<String> hours = new ArrayList<>();//option1的对应数据
    public List<String> minutes = new ArrayList<>();//option2的对应数据
    private StageAuditFragment stageAuditFragment;
    /*配送模式--0-24小时营业，1-自定义配送时间段*/
    private int timeModel=1;
    /**
     * Rebuilt on every tap of tvSet; the picker's cancel and finish listeners reach it through
     * this field.
     */
    private MyOptiosPickerView pvNoLinkOptions;
    private Context mContext;
    private RegisterActivity ra;
    /**
     * Filled only inside submitInfo, just before they are copied into DataUtil.
     */
    private String ctime,otime;
    @Override
    protected int inflateView() {
        return R.layout.fragment_stage_wtime;
    }

    @Override
    protected void initView(View view) {
        // The cast requires the host activity to be a RegisterActivity; any other host throws
        // ClassCastException here.
        ra = (RegisterActivity) getActivity();
        initTitle("工作时间");
        mContext = getContext();
        wts = getResources().getStringArray(R.array.wtime);//自定义工作时间String[]
        tvNext = view.findViewById(R.id.tv_fragment_stage_wt_next);
        tvSet= view.findViewById(R.id.fragment_stage_tv_timeset);
        tvTimeName = view.findViewById(R.id.frag_stage_wt_timename);
        wtSwitch = view.findViewById(R.id.fragment_stage_wt_switch);
        //时间开关
        wtSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                // Each listener sets the switch's visual state, timeModel and the field's
                // appearance together, so the three stay in step.
                wtSwitch.toggleSwitch(true);
                timeModel=0;
                setTimesel(0);
            }

            @Override
            public void toggleToOff() {
                wtSwitch.toggleSwitch(false);
                timeModel=1;
                setTimesel(1);
            }
        });
        //获取选择时间信息
        initTime();
        setOnclick(tvNext,tvSet);
    }

    /**
     * 改变营业时间填写区域的状态
     * @param mode 0-全天，1-分时
     */
    private void setTimesel(int mode)
    {
        if (mode==0){//全天
            tvTimeName.setTextColor(getResources().getColor(R.color.text_82));
            tvSet.setTextColor(getResources().getColor(R.color.text_82));
            // Making tvSet unclickable keeps the picker closed while all-day mode is on.
            tvSet.setClickable(false);
            tvSet.setText("全天24小时");


        }
        else if (mode==1){//分时
            tvTimeName.setTextColor(getResources().getColor(R.color.text_4f));
            tvSet.setClickable(true);
            tvSet.setTextColor(getResources().getColor(R.color.text_4f));
            // Restoring exactly "设置" matters: submitInfo treats this text as "no range chosen" and
            // blocks submission.
            tvSet.setText("设置");
        }
    }

    /**
     * 弹出选择器中的时间信息
     */
    private void initTime()
    {
        //小时
        for (int i=0;i<24;i++)
        {
            // Example: i=7 gives "07" and i=15 gives "15".
            if(i<10){
                hours.add("0"+i);
            }else {
                hours.add(i+"");
            }
        }
        //分钟
        minutes.add("00");
        // Only two minute choices, so minute wheel index 1 means half past the hour.
        minutes.add("30");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.tv_fragment_stage_wt_next://下一步
                submitInfo();
                break;
            case R.id.fragment_stage_tv_timeset://营业时间设置
                // A fresh picker is built on each tap, so it opens at its default positions rather
                // than the last selection.
                initTimes(tvSet,openname);
                pvNoLinkOptions.show(tvSet,true);
                break;
        }
    }

    /**
     * 更新信息
     */
    private void submitInfo() {
        // Custom mode needs a range picked through the picker before anything is sent.
        if (timeModel == 1) {
            /*自选时间配送*/
            String timeText = tvSet.getText().toString().trim();
            if (timeText != null && timeText.equals("设置")) {
                ToastUtils.showShort("请选择营业时间段");
                return;
            } else {//已选择时间
                // Example: "08:30-18:00" splits into ["08:30", "18:00"]; index 0 becomes the open
                // time and index 1 the close time.
                String[] times = timeText.split("-");
                Logger.i(times.length + ">>" + times[0] + ">>" + times[1]);
                ctime = times[1];
                otime = times[0];
                Logger.i(ctime + "----" + otime);
            }
        } else if (timeModel == 0) {//24小时配送
            // All-day mode sends empty open and close times.
            otime = "";
            ctime = "";
        }
        /*1、获取到时间信息，存储起来*/
        DataUtil.wTimeType = timeModel;
        DataUtil.openTime = otime;
        DataUtil.closeTime = ctime;
        Logger.i(DataUtil.openTime + "--" + DataUtil.closeTime + "--" + DataUtil.wTimeType);

        // The token and userId are RSA-encrypted with RSAUtils before sending; the other
        // parameters go as they are.
        OkGo.<BaseBean>post(UrlConstant.SAVE_USER_INFO)
                .params("token", RSAUtils.encryptData(SPUtils.getToken(mContext)))
                .params("userId",RSAUtils.encryptData(SPUtils.getUserID(mContext)))
                .params("type",DataUtil.type)
                .params("name",DataUtil.stageName)
                .params("workingType",DataUtil.wTimeType)
                .params("businessTime",DataUtil.openTime)
                .params("samplingTime",DataUtil.closeTime)
                .execute(new DialogCallback<BaseBean>(BaseBean.class,getActivity()) {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        BaseBean bean = response.body();
                        Logger.i(bean.code+"--"+bean.status+"--"+bean.msg);
                        // A status of 1 means success; any other status shows the server's msg and
                        // leaves the user on this screen to retry.
                        if (bean.status==1){//提交成功
                            // Stores userState "2" and the stage name in the user settings before
                            // leaving for the home screen.
                            SPUtils.userSetting(mContext).edit().putString("userState","2").apply();
                            SPUtils.userSetting(mContext).edit().putString("name", DataUtil.stageName).apply();
                            ToastUtils.showShort("提交信息成功");
                            readyGo(HomeActivity.class);
                            // Finishing the host activity removes the registration flow from the
                            // back stack after HomeActivity starts.
                            getActivity().finish();
                        }
                        else{//提交信息失败
                            ToastUtils.showShort(bean.msg);
                        }
                    }
                });
    }




    private void initTimes(final TextView tv, String titlename) {
        //条件选择器初始化，自定义布局
        pvNoLinkOptions = new MyOptiosPickerView.Builder(mContext, new MyOptiosPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, int options4, View v) {
                Logger.e("sel"+options1+"-"+option2+"-"+options3+"-"+options4);
                // The four indices follow the wheel order hour, minute, hour, minute. Example: 8,
                // 1, 18, 0 gives "08:30-18:00".
                tv.setText(hours.get(options1) + ":" + minutes.get(option2) + "-" + hours.get(options3) + ":" + minutes.get(options4));
            }
        }).setLayoutRes(R.layout.layout_timepick, new CustomListener() {
            @Override
            public void customLayout(View view) {
                final TextView tvSubmit = view.findViewById(R.id.tv_finish);
                TextView tvCancel = view.findViewById(R.id.tv_cancel);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvNoLinkOptions.dismiss();
                    }
                });
                // Finish sends the current wheel positions through returnData and then closes.
                // Cancel only closes the picker, so tvSet keeps its previous text.
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvNoLinkOptions.returnData();
                        pvNoLinkOptions.dismiss();
                    }
                });
            }


        }).setSelectOptions(8, 0,24,0)
                .setTitleText(titlename)
                .setContentTextSize(18)
                .setDividerColor(getResources().getColor(R.color.main_color))
                .setBgColor(Color.WHITE)
                .setTextColorOut(getResources().getColor(R.color.text_ad))
                .setTitleBgColor(Color.WHITE)
                .isDialog(false)
                .setTextColorCenter(getResources().getColor(R.color.main_color))
                .isCenterLabel(false)
                .setLabels("时", "分","时", "分")
                .setBackgroundId(0x26262626) //设置外部遮罩颜色
                .build();
        // Supplies one list per wheel, matching the four labels; the indices passed to
        // onOptionsSelect are positions in these lists.
        pvNoLinkOptions.setNPicker(hours, minutes, hours, minutes);
    }

}
