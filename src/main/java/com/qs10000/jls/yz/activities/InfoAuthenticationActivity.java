/*
 * Lets a user redo the parts of their verification named in the "reason" extra: a location and up
 * to five photos (ID front, ID back, hand-held ID, shop, business license). Reason code 1 turns on
 * the location section, and codes 2–6 map to photo slots 0–4 in position_reason, which drives the
 * list. getUserInfo fills in existing photos and address, then builds the list. Tapping a slot
 * records its index in type, requests camera and storage permissions, opens the picker and uploads
 * the chosen file. submitInfo checks that every requested part is present, posts the form, and on
 * success returns RESULT_OK to the caller.
 */
package com.qs10000.jls.yz.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.Interface.OnPermissionSucListener;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.bean.UserInfo;
import com.qs10000.jls.yz.config.GlideApp;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.DialogCallback;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.ExpressionInputFilter;
import com.qs10000.jls.yz.utils.SPUtils;
import com.qs10000.jls.yz.utils.ToastUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InfoAuthenticationActivity extends BaseActivity {

    private TextView tv_info_authentication;
    private EditText et_info_authentication_detail;
    private RecyclerView rv_info_authentication;
    private RecyclerViewAdapter adapter;

    /**
     * The slot index (0–4) of the photo being chosen, or -1 before any tap. It is set when a row
     * is tapped and read when the picker result arrives, so it ties the upload to that row.
     */
    private int type = -1;
    private String hand = "";
    /**
     * Maps slot index 0–4 to an image source. Entries start as the server values from getUserInfo
     * and are replaced by a local absolute path after an upload. The adapter shows the placeholder
     * drawable wherever an entry is empty.
     */
    private SparseArray<String> file_path = new SparseArray<>();

    /**
     * Filled only from the LocationActivity result and sent as-is on submit. They stay empty or
     * zero if no location is picked.
     */
    private String adCode = "", province = "", city = "";
    private double latitude, longitude, high_precision;

    /**
     * Set by reason code 1. It must be decided before initView, which hides the location section
     * when it is false.
     */
    private boolean hasLocation = false;

    /**
     * The photo slots to show, in the order their codes appear in reason. A row's position maps to
     * its slot index through this list.
     */
    private List<Integer> position_reason = new ArrayList<>();

    /**
     * The slots that already hold an image, either from the server or from a successful upload.
     * submitInfo checks this list, and sends a "1"/"0" flag for each slot.
     */
    private List<Integer> type_upload = new ArrayList<>();
    /**
     * Request code for LocationActivity, kept apart from the picker's 188 so onActivityResult can
     * tell the two results apart.
     */
    private int LOCATION_CODE = 10010;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_authentication);
        String reason = getIntent().getStringExtra("reason");
        // Must run before initView, because initView reads hasLocation. getUserInfo runs last
        // because its callback writes into views that initView looks up.
        judgeVisibleContent(reason);
        initView();
        getUserInfo();
    }

    private void judgeVisibleContent(String reason) {
        // A null or empty reason leaves no location section and no photo slots.
        if (TextUtils.isEmpty(reason)) {
            return;
        }
        if (reason.length() == 1){
            chooseContent(reason);
            return;
        }
        // For example, "1,3,6" sets hasLocation and adds slots 1 and 4 in that order.
        String[] split = reason.split(",");
        for (String aSplit : split) {
            chooseContent(aSplit);
        }
    }

    /**
     * The list is built only after this request finishes, on success or on error, so existing
     * images are in file_path before any row is shown.
     */
    private void getUserInfo() {
        showLoading();
        OkGo.<UserInfo>post(UrlConstant.GET_PERSONAL_INFO)
                .params(params)
                .execute(new JsonCallBack<UserInfo>(UserInfo.class) {
                    @Override
                    public void onSuccess(Response<UserInfo> response) {
                        hideErrorAndLoading();
                        UserInfo userInfo = response.body();
                        if (userInfo == null || userInfo.data == null){
                            // With no data every row shows its placeholder, as after an error.
                            setRecyclerView();
                            return;
                        }
                        // Keys 0–4 match the slot indexes used by position_reason, the adapter's
                        // text/hint/img arrays and the fileType sent by upload.
                        file_path.put(0, userInfo.data.cardFrontImg);
                        file_path.put(1, userInfo.data.cardBackImg);
                        file_path.put(2, userInfo.data.cardImg);
                        file_path.put(3, userInfo.data.shopImg);
                        file_path.put(4, userInfo.data.businessLicense);
                        // A slot with an existing image counts as done, so submitInfo does not
                        // demand it again.
                        if (!TextUtils.isEmpty(userInfo.data.cardFrontImg)) {
                            type_upload.add(0);
                        }
                        if (!TextUtils.isEmpty(userInfo.data.cardBackImg)) {
                            type_upload.add(1);
                        }
                        if (!TextUtils.isEmpty(userInfo.data.cardImg)) {
                            type_upload.add(2);
                        }
                        if (!TextUtils.isEmpty(userInfo.data.shopImg)) {
                            type_upload.add(3);
                        }
                        if (!TextUtils.isEmpty(userInfo.data.businessLicense)) {
                            type_upload.add(4);
                        }
                        // The address is filled in only when the location section is visible.
                        if (hasLocation){
                            String addressArea = userInfo.data.addressArea;
                            if (!TextUtils.isEmpty(addressArea)) {
                                tv_info_authentication.setText(addressArea);
                            }
                            String addressDetail = userInfo.data.addressDetail;
                            if (!TextUtils.isEmpty(addressDetail)) {
                                et_info_authentication_detail.setText(addressDetail);
                            }
                        }
                        setRecyclerView();
                    }

                    @Override
                    public void onError(Response<UserInfo> response) {
                        hideErrorAndLoading();
                        NetExceptionToast.netExceptionToast(response.getException(), mContext, "服务器异常,无法回显数据");
                        // On failure the list is still built, and every row shows its placeholder.
                        setRecyclerView();
                    }
                });
    }

    private void setRecyclerView() {
        // With no requested photo slot the list is hidden. Otherwise the adapter is created once
        // and reused.
        if (position_reason.size() <= 0) {
            rv_info_authentication.setVisibility(View.GONE);
            return;
        }
        if (adapter == null) {
            adapter = new RecyclerViewAdapter();
        }
        rv_info_authentication.setAdapter(adapter);
    }

    private void chooseContent(String value) {

        // Codes outside "1"–"6" are ignored. For example, "4" adds slot 2.
        switch (value) {
            case "1":
                hasLocation = true;
                break;
            case "2":
                position_reason.add(0);
                break;
            case "3":
                position_reason.add(1);
                break;
            case "4":
                position_reason.add(2);
                break;
            case "5":
                position_reason.add(3);
                break;
            case "6":
                position_reason.add(4);
                break;
        }
    }

    private void initView() {
        initTitle("信息认证");
        initErrorAndLoading(null);
        // Hidden when reason had no "1". submitInfo then skips the location check.
        if (!hasLocation) {
            LinearLayout ll_info_authentication = findViewById(R.id.ll_info_authentication);
            ll_info_authentication.setVisibility(View.GONE);
        }

        tv_info_authentication = findViewById(R.id.tv_info_authentication);
        et_info_authentication_detail = findViewById(R.id.et_info_authentication_detail);
        // The detail field passes through ExpressionInputFilter and is capped at 15 characters.
        et_info_authentication_detail.setFilters(new InputFilter[]{new ExpressionInputFilter(), new InputFilter.LengthFilter(15)});
        Button bt_info_authentication = findViewById(R.id.bt_info_authentication);
        NestedScrollView sv = findViewById(R.id.sv_authentication);
        sv.scrollTo(0,0);
        rv_info_authentication = findViewById(R.id.rv_info_authentication);
        // The list takes no focus and does no nested scrolling, so the enclosing NestedScrollView
        // handles all scrolling.
        rv_info_authentication.setFocusable(false);
        rv_info_authentication.setNestedScrollingEnabled(false);
        // A zero change duration makes notifyDataSetChanged after an upload swap the image without
        // the default change animation.
        rv_info_authentication.getItemAnimator().setChangeDuration(0);
        rv_info_authentication.setLayoutManager(new LinearLayoutManager(mContext));

        // Clicks on the address field and the submit button are handled in onClick below.
        setOnclick(tv_info_authentication, bt_info_authentication);

        // Once permissions are granted, this listener opens the picker. getPermission is the path
        // that leads here.
        setPermissionListener(new OnPermissionSucListener() {
            @Override
            public void suc() {
                selectImg();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_info_authentication:
                //地址
                readyGoForResult(LocationActivity.class, LOCATION_CODE);
                break;
            case R.id.bt_info_authentication:
                //提交
                submitInfo();
                break;
        }

    }

    private void submitInfo() {
        // Checked only when the location section is shown. Both the area text and the trimmed
        // detail must be non-empty.
        if (hasLocation && (TextUtils.isEmpty(tv_info_authentication.getText().toString()) || TextUtils.isEmpty(et_info_authentication_detail.getText().toString().trim()))) {
            ToastUtils.showToast(mContext, "地理位置不能为空");
            return;
        }

        // Each requested slot must appear in type_upload. The checks run in slot order 0–4, and
        // the first missing slot stops the submit with a toast.
        if (position_reason.contains(0) && !type_upload.contains(0)) {
            ToastUtils.showToast(mContext, "身份证信息页不能为空");
            return;
        }
        if (position_reason.contains(1) && !type_upload.contains(1)) {
            ToastUtils.showToast(mContext, "身份证国徽页不能为空");
            return;
        }
        if (position_reason.contains(2) && !type_upload.contains(2)) {
            ToastUtils.showToast(mContext, "手持身份证正面照不能为空");
            return;
        }
        if (position_reason.contains(3) && !type_upload.contains(3)) {
            ToastUtils.showToast(mContext, "门店照片不能为空");
            return;
        }
        if (position_reason.contains(4) && !type_upload.contains(4)) {
            ToastUtils.showToast(mContext, "营业执照不能为空");
            return;
        }

        Logger.i(SPUtils.getUserID(mContext));
        Logger.i(SPUtils.getToken(mContext));
        // Sends every field whether or not it was requested. Photos go as "1"/"0" flags only,
        // because the files were already sent by upload. Location values are whatever the last
        // LocationActivity result set.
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
                .params("type", "0")


                .execute(new JsonCallBack<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        if (response.body() != null) {
                            ToastUtils.showToast(mContext, response.body().msg);
                            // Only status 1 counts as success: it starts resolveImg, returns
                            // RESULT_OK with isAuthenticate set to true, and closes the screen.
                            // Any other status only shows the server message.
                            if (response.body().status == 1) {
                                resolveImg();
                                ToastUtils.showToast(mContext, "重新提交审核成功");
                                Intent intent = new Intent(InfoAuthenticationActivity.this, ExaminationResultActivity.class);
                                intent.putExtra("isAuthenticate", true);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean> response) {
                        NetExceptionToast.netExceptionToast(response.getException(), mContext);
                    }
                });

    }

    private void resolveImg() {
        // Posts just the shared params. The empty callback ignores the response, and the request
        // goes out while the screen is finishing.
        OkGo.<BaseBean>post(UrlConstant.RESOLVE_IMG)
                .params(params)
                .execute(new JsonCallBack<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                    }
                });
    }

    /**
     * The type parameter is final, so the callback records the slot chosen when this upload
     * started.
     */
    private void upload(File file, final int type) {
        OkGo.<BaseBean>post(UrlConstant.IMG_UPLOAD)
                .params(params)
                .params("fileType", type)
                .params("file", file)
                .execute(new DialogCallback<BaseBean>(BaseBean.class, this) {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        BaseBean body = response.body();
                        if (body != null) {
                            if (body.status == 1) {
                                // Marks the slot as done and points file_path at the local file,
                                // so the refreshed row shows the new photo at once.
                                type_upload.add(type);
                                file_path.put(type, file.getAbsolutePath());
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                ToastUtils.showToast(mContext, "上传成功");
                            } else {
                                ToastUtils.showToast(mContext, body.msg);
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

    private void getPermission() {
        // Requests camera and storage access under request code 100. A rationale dialog is shown
        // when the system asks for one.
        AndPermission.with(this)
                .requestCode(REQUEST_CODE_PERMISSION_SINGLE)
                .permission("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE")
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results from either screen are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == LOCATION_CODE) {
                if (data != null) {
                    String area = data.getStringExtra("location");
                    tv_info_authentication.setText(area);
                    // Missing double extras default to 0.0. Missing string extras are stored as
                    // returned.
                    latitude = data.getDoubleExtra("latitude", 0.0);
                    longitude = data.getDoubleExtra("longitude", 0.0);
                    adCode = data.getStringExtra("adCode");
                    high_precision = data.getDoubleExtra("high_precision", 0.0);
                    province = data.getStringExtra("province");
                    city = data.getStringExtra("city");
                }
            } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // result of the picture selector opened in selectImg()
                List<LocalMedia> media = PictureSelector.obtainMultipleResult(data);
                // Only the first selected item is read.
                String path;
                // Prefers the compressed file, since selectImg turns compression on, and falls
                // back to the original path.
                if (media.get(0).isCompressed()) {
                    path = media.get(0).getCompressPath();
                }else {
                    path = media.get(0).getPath();
                }
                if (!TextUtils.isEmpty(path)) {
                    // Uploaded under the slot stored in type by the last row tap.
                    upload(new File(path), type);
                }
            }
        }
    }

    public void selectImg() {
        // Opens an image gallery with a camera option, 3:2 cropping and compression. The result
        // returns under code 188.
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
     * One row per entry in position_reason. The text, hint and img arrays are indexed by slot, not
     * by row.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

        private String[] text = {"身份证信息页", "身份证国徽页", "手持身份证正面照", "门店照片", "营业执照"};
        private int[] hint = {R.string.authentication_hint_2, R.string.authentication_hint_3,
                R.string.authentication_hint_4, R.string.authentication_hint_5, R.string.authentication_hint_6};
        private int[] img = {R.drawable.cardfront, R.drawable.cardback,
                R.drawable.shouchi, R.drawable.mendian, R.drawable.zhizhao};

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_identity_verification, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Converts the row position to its slot index.
            final int pos = position_reason.get(position);
            holder.tv_item_business_license.setText(text[pos]);
            holder.tv_authentication_hint.setVisibility(View.VISIBLE);
            // When the location section is shown it takes number 1, so photo hints start at 2. For
            // example, row 0 reads "2." with a location and "1." without one.
            String hintText = hasLocation? String.valueOf(position + 2).concat(".").concat(getResources().getText(hint[pos]).toString())
                    :String.valueOf(position + 1).concat(".").concat(getResources().getText(hint[pos]).toString());
             holder.tv_authentication_hint.setText(hintText);
            // Shows the slot's placeholder until a server or local image exists for it.
            if (TextUtils.isEmpty(file_path.get(pos))) {
                GlideApp.with(mContext)
                        .load(img[pos])
                        .into(holder.iv_item_rv);
            } else {
                GlideApp.with(mContext)
                        .load(file_path.get(pos))
                        .into(holder.iv_item_rv);
                Logger.i(file_path.get(pos));
            }
            holder.iv_item_rv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the slot before the permission request, so the later picker result is
                    // uploaded to this slot.
                    type = pos;
                    click();
                }
            });
        }

        private void click() {
            getPermission();
        }

        @Override
        public int getItemCount() {
            return position_reason.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_item_business_license, tv_authentication_hint;
            ImageView iv_item_rv;

            ViewHolder(View view) {
                super(view);
                tv_item_business_license = view.findViewById(R.id.tv_item_business_license);
                iv_item_rv = view.findViewById(R.id.iv_item_rv);
                tv_authentication_hint = view.findViewById(R.id.tv_authentication_hint);
            }
        }
    }
}
