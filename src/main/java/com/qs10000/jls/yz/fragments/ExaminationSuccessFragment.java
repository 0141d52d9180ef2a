/*
 * Shows an approved user's profile and lets them edit and resubmit it. getUserInfo fills the
 * address fields and five image slots, and changeInfo toggles between read-only and edit mode. In
 * edit mode, tapping the area text opens LocationActivity, and tapping an image asks for
 * permissions before opening the picker. Each picked image is uploaded with its slot index, which
 * is recorded in type_upload. submitInfo then sends the address, the location fields and one flag
 * per slot saying whether it was replaced, and finishes with RESULT_OK on success.
 */
package com.qs10000.jls.yz.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.qs10000.jls.yz.Interface.OnItemClickListener;
import com.qs10000.jls.yz.Interface.OnPermissionSucListener;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.LocationActivity;
import com.qs10000.jls.yz.adapter.UserInfoRVAdapter;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.bean.UserInfo;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.DialogCallback;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.CommonUtils;
import com.qs10000.jls.yz.utils.DensityUtil;
import com.qs10000.jls.yz.utils.ExpressionInputFilter;
import com.qs10000.jls.yz.utils.ToastUtils;
import com.qs10000.jls.yz.view.ClearableEditTextWithIcon;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExaminationSuccessFragment extends BaseFragment implements OnItemClickListener {
    private TextView tv_info_authentication;
    public Button bt_info_authentication;
    private RecyclerView rv_info_authentication;
    private UserInfoRVAdapter adapter;
    private ClearableEditTextWithIcon et_info_authentication_detail;
    /**
     * The slot order is front card (0), back card (1), card (2), shop (3) and business license
     * (4), matching upload's fileType and submitInfo's contains checks. For example, tapping item
     * 3 uploads with fileType 3, replaces entry 3, and makes submitInfo send shopImg "1".
     */
    private List<String> img_path = new ArrayList<>();
    /**
     * True while in edit mode; gates location picking, image taps and submission.
     */
    private boolean isChange = false;
    private double high_precision;
    /**
     * Request code for LocationActivity, checked in onActivityResult.
     */
    private int LOCATION_CODE = 10010;
    private String adCode = "";
    private String province = "";
    private String city = "";
    /**
     * Stays -1 until an image item is tapped; holds the slot index of the image being picked.
     */
    private int type = -1;
    /**
     * Slots whose upload returned status 1; a slot uploaded twice appears twice, which does not
     * change the contains checks.
     */
    private List<Integer> type_upload = new ArrayList<>();
    /**
     * Latitude, longitude, precision, area code, province and city keep their defaults (0.0 or
     * empty) until LocationActivity returns, and are submitted as-is either way.
     */
    private double latitude;
    private double longitude;
    @Override
    protected int inflateView() {
        return R.layout.activity_info_authentication;
    }
    @Override
    protected void initView(View view) {
        initTitle("审核通过", "修改信息", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeInfo();
            }
        });
        initErrorAndLoading(view, new OnErrorListener() {
            @Override
            public void onClick() {
                getUserInfo();
            }
        });
        // The shared layout is reused, so the icon and hint are hidden and the area text is moved
        // to the right edge, vertically centred.
        view.findViewById(R.id.iv_info_authentication).setVisibility(View.GONE);
        view.findViewById(R.id.tv_authentication_hint_1).setVisibility(View.GONE);
        tv_info_authentication = view.findViewById(R.id.tv_info_authentication);
        RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        tv_info_authentication.setLayoutParams(rlp);
        et_info_authentication_detail = view.findViewById(R.id.et_info_authentication_detail);
        // The detail field starts read-only; once enabled it is limited to 15 characters and also
        // passes through ExpressionInputFilter.
        et_info_authentication_detail.setEnabled(false);
        et_info_authentication_detail.setFilters(new InputFilter[]{new ExpressionInputFilter(), new InputFilter.LengthFilter(15)});
        bt_info_authentication = view.findViewById(R.id.bt_info_authentication);
        bt_info_authentication.setText("完成");
        NestedScrollView nsv = view.findViewById(R.id.sv_authentication);
        nsv.scrollTo(0, 0);
        rv_info_authentication = view.findViewById(R.id.rv_info_authentication);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, DensityUtil.dip2px(mContext, 15), 0, 0);
        rv_info_authentication.setLayoutParams(lp);
        rv_info_authentication.setFocusable(false);
        // Nested scrolling is disabled so the list scrolls with the outer NestedScrollView. A zero
        // change duration removes the change animation when the list is refreshed after an upload.
        rv_info_authentication.setNestedScrollingEnabled(false);
        rv_info_authentication.getItemAnimator().setChangeDuration(0);
        rv_info_authentication.setLayoutManager(new LinearLayoutManager(mContext));
        setOnclick(tv_info_authentication, bt_info_authentication);
        // Registers selectImg as the action to run once the requested permissions are granted.
        setPermissionListener(new OnPermissionSucListener() {
            @Override
            public void suc() {
                selectImg();
            }
        });
        getUserInfo();
    }

    /**
     * Leaving edit mode only restores the labels and disables editing; typed text, a picked
     * location and uploaded images are kept.
     */
    private void changeInfo() {
        if (isChange) {
            tv_base_title_right.setText("修改信息");
            bt_info_authentication.setText("完成");
            et_info_authentication_detail.setEnabled(false);
            et_info_authentication_detail.removeClearButton();
            if (adapter != null) {
                adapter.setChangeStatus(false);
            }
            isChange = false;
        } else {
            tv_base_title_right.setText("取消");
            bt_info_authentication.setText("提交审核");
            et_info_authentication_detail.setEnabled(true);
            et_info_authentication_detail.requestFocus();
            // Puts the cursor after the existing text.
            et_info_authentication_detail.setSelection(et_info_authentication_detail.getText().toString().length());
            if (adapter != null) {
                adapter.setChangeStatus(true);
            }
            isChange = true;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_info_authentication:
                if(isChange) {
                    Intent intent = new Intent(getActivity(), LocationActivity.class);
                    intent.putExtra("source", "exam");
                    getActivity().startActivityForResult(intent, LOCATION_CODE);
                }
                break;
            case R.id.bt_info_authentication:
                if(isChange) {
                    // Outside edit mode the button finishes the activity. In edit mode, submitInfo
                    // runs only when CommonUtils.isFastClick returns true.
                    if(CommonUtils.isFastClick()) submitInfo();
                }else{
                    getActivity().finish();
                }
                break;
        }
    }

    private void getUserInfo() {
        showLoading();
        OkGo.<UserInfo>post(UrlConstant.GET_PERSONAL_INFO)
                .params(params)
                .execute(new JsonCallBack<UserInfo>(UserInfo.class) {
            @Override
            public void onSuccess(Response<UserInfo> response) {
                hideErrorAndLoading();
                UserInfo info = response.body();
                if (info != null && info.data != null) {
                    // Values are appended in the fixed slot order and can be null; the list is
                    // expected to start empty.
                    img_path.add(info.data.cardFrontImg);
                    img_path.add(info.data.cardBackImg);
                    img_path.add(info.data.cardImg);
                    img_path.add(info.data.shopImg);
                    img_path.add(info.data.businessLicense);
                    String addressArea = info.data.addressArea;
                    if (!TextUtils.isEmpty(addressArea)) {
                        tv_info_authentication.setText(addressArea);
                    }
                    String addressDetail = info.data.addressDetail;
                    if (!TextUtils.isEmpty(addressDetail)) {
                        et_info_authentication_detail.setText(addressDetail);
                        et_info_authentication_detail.removeClearButton();
                    }
                    // The adapter exists only after a successful load, which is why changeInfo and
                    // upload check it for null.
                    rv_info_authentication.setAdapter(adapter = new UserInfoRVAdapter(mContext, img_path));
                    adapter.setOnItemClickListener(ExaminationSuccessFragment.this);
                }
            }

            @Override
            public void onError(Response<UserInfo> response) {
                showError();
                NetExceptionToast.netExceptionToast(response.getException(), mContext);
            }
        });
    }

    /**
     * Asks for camera and storage access and shows a rationale dialog when the library asks for
     * one.
     */
    private void getPermission() {
        AndPermission
                .with(this)
                .requestCode(REQUEST_CODE_PERMISSION_SINGLE)
                .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(permissionListener)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        AndPermission.rationaleDialog(mContext, rationale).show();
                    }
                }).start();
    }

    /**
     * Opens the picker for a single image, cropped to 3:2 and compressed. The result arrives in
     * onActivityResult under CHOOSE_REQUEST.
     */
    public void selectImg() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .selectionMode(PictureConfig.SINGLE)// 单选 or 多选
                .previewImage(true)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .enableCrop(true)// 是否裁剪
                .compress(true)// 是否压缩
                .withAspectRatio(3, 2)
                .minimumCompressSize(1024)// 小于多少kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Uploads one image, sending its slot index as fileType.
     */
    private void upload(final File file, final int type) {
        OkGo.<BaseBean>post(UrlConstant.IMG_UPLOAD)
                .params(params)
                .params("fileType", type)
                .params("file", file)
                .execute(new DialogCallback<BaseBean>(BaseBean.class, getActivity()) {
            @Override
            public void onSuccess(Response<BaseBean> response) {
                BaseBean bean = response.body();
                if (bean != null) {
                    if (bean.status == 1) {
                        // On success the slot is recorded and its entry is replaced with the local
                        // file path so the list shows the new image. type must be a valid index
                        // into img_path.
                        type_upload.add(type);
                        ToastUtils.showToast(mContext, "上传成功");
                        img_path.set(type, file.getAbsolutePath());
                        if (adapter != null) {
                            adapter.setImgList(img_path);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A non-1 status shows the server message and leaves the slot unchanged.
                        ToastUtils.showToast(mContext, bean.msg);
                    }
                }
            }

            @Override
            public void onError(Response<BaseBean> response) {
                NetExceptionToast.netExceptionToast(response.getException(), mContext);
            }


            @Override
            public String setDialogMessage() {
                return "正在上传图片";
            }
        });
    }

    private void submitInfo() {
        OkGo.<BaseBean>post(UrlConstant.MODIFY_USER_INFO)
                .params(params)
                .params("addressArea", tv_info_authentication.getText().toString())
                .params("addressDetail", et_info_authentication_detail.getText().toString().trim())
                .params("businessLicense", type_upload.contains(4) ? "1" : "0")
                .params("cardFrontImg", type_upload.contains(0) ? "1" : "0")
                .params("cardBackImg", type_upload.contains(1) ? "1" : "0")
                .params("cardImg", type_upload.contains(2) ? "1" : "0")
                .params("shopImg", type_upload.contains(3) ? "1" : "0")
                .params("lng", longitude)
                .params("lat", latitude)
                .params("highPrecision", high_precision)
                .params("areaCode", adCode)
                .params("province", province)
                .params("city", city)
                .params("type", "1")
                .execute(new JsonCallBack<BaseBean>(BaseBean.class) {
            @Override
            public void onSuccess(Response<BaseBean> response) {
                if (response.body() != null) {
                    ToastUtils.showToast(mContext, response.body().msg);
                    // The server message is shown either way; only status 1 returns RESULT_OK and
                    // closes the screen.
                    if (response.body().status == 1) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onError(Response<BaseBean> response) {
                NetExceptionToast.netExceptionToast(response.getException(), mContext);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; cancelled location or image picks change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == LOCATION_CODE){
                if (data != null){
                    // A missing string extra sets the field to null, and a missing double extra
                    // falls back to 0.0.
                    tv_info_authentication.setText(data.getStringExtra("location"));
                    latitude = data.getDoubleExtra("latitude", 0.0);
                    longitude = data.getDoubleExtra("longitude", 0.0);
                    adCode = data.getStringExtra("adCode");
                    high_precision = data.getDoubleExtra("high_precision", 0.0);
                    province = data.getStringExtra("province");
                    city = data.getStringExtra("city");
                }
            }else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 图片选择结果回调，优先使用压缩后的路径
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

                String cutPath = null;
                // In single mode only the first item matters; the compressed path is used when
                // available, otherwise the original path.
                if (selectList.get(0).isCompressed()) {
                    cutPath = selectList.get(0).getCompressPath();
                } else {
                    cutPath = selectList.get(0).getPath();
                }
                if (!TextUtils.isEmpty(cutPath)) {
                    upload(new File(cutPath), type);
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int type) {
        // Taps outside edit mode are ignored. The slot index is saved so that upload uses it when
        // the picker returns.
        if (isChange) {
            //授权
            getPermission();
            this.type = type;
        }
    }
}
