/*
 * Asks the user for a shop photo, uploads it, and only then lets the user go on to the address
 * step. Tapping the image requests camera and storage permissions. The listener registered in
 * initView opens the picker once access is granted. onActivityResult takes the picked file and
 * calls imgUpload. A successful upload keeps the server path in img_data and shows the local file.
 * The button checks img_data, puts the path in DataUtil.shopImg and switches the host
 * AuthenticationActivity to a reused StageAddressFragment.
 */
package com.qs10000.jls.yz.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.Interface.OnPermissionSucListener;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.AuthenticationActivity;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.bean.ImageInfoBean;
import com.qs10000.jls.yz.config.GlideApp;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.DialogCallback;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.DataUtil;
import com.qs10000.jls.yz.utils.ToastUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.List;

public class ShopVerificationFragment extends BaseFragment {

    private ImageView iv_shop_verification;

    /**
     * Local path of the last picked image, or the compressed copy if the picker made one. It stays
     * empty until a pick.
     */
    private String img_path = "";
    /**
     * Server path returned by the upload. The next button refuses to go on while it is empty, so
     * an image that was picked but never uploaded does not count.
     */
    private String img_data = "";
    /**
     * Created on the first next tap and then reused, so each later tap shows the same address
     * fragment instance.
     */
    private StageAddressFragment saf;

    @Override
    protected int inflateView() {
        return R.layout.fragment_shop_verification;
    }

    @Override
    protected void initView(View view) {
        initTitle("门店验证");
        iv_shop_verification = view.findViewById(R.id.iv_shop_verification);
        // img_path lives on the fragment, so if the view is rebuilt after a pick, the local file
        // is shown instead of the default picture.
        if (TextUtils.isEmpty(img_path)) {
            GlideApp.with(this).load(R.drawable.mendian).into(iv_shop_verification);
        } else {
            GlideApp.with(this).load(new File(img_path)).into(iv_shop_verification);
        }
        Button bt_shop_verification = view.findViewById(R.id.bt_shop_verification);
        setOnclick(iv_shop_verification, bt_shop_verification);
        // Registered with the base class so that a granted permission request leads to selectImg.
        setPermissionListener(new OnPermissionSucListener() {
            @Override
            public void suc() {
                selectImg();
            }
        });

    }

    private void toNextPage() {
        AuthenticationActivity activity = (AuthenticationActivity) getActivity();
        if (saf == null) {
            saf = new StageAddressFragment();
            // The activity also keeps its own reference to the address fragment.
            activity.addressFragment = saf;
        }
        activity.switchFragment(saf, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_shop_verification:
                if (TextUtils.isEmpty(img_data)) {
                    ToastUtils.showToast(mContext, "请上传门店验证照片");
                } else {
                    // DataUtil.shopImg is a static field, so the uploaded path stays reachable
                    // after this fragment is left.
                    DataUtil.shopImg = img_data;
                    toNextPage();
                }
                break;
            case R.id.iv_shop_verification:
                getPermission();
                break;
        }
    }

    private void getPermission() {
        // Camera and storage are asked for together because the picker can both take and read
        // images. The rationale dialog handles the case where the user refused before.
        AndPermission.with(this)
                .requestCode(REQUEST_CODE_PERMISSION_SINGLE)
                .permission("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .callback(permissionListener)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(mContext, rationale).show();
                    }
                })
                .start();
    }


    //=======================选择照片================================//

    private void imgUpload(final File outpath) {
        OkGo.<ImageInfoBean>post(UrlConstant.IMG_UPLOAD).params("file", outpath)
                .execute(new DialogCallback<ImageInfoBean>(ImageInfoBean.class, getActivity()) {
            @Override
            public void onSuccess(Response<ImageInfoBean> response) {
                ImageInfoBean bean = response.body();
                if (bean != null) {
                    if (!TextUtils.isEmpty(bean.data.path)) {
                        img_data = bean.data.path;
                        Logger.i(bean.data.path);
                        // Activity.isDestroyed exists only from API 17, so older devices fall back
                        // to isFinishing. Either check keeps Glide from loading into an activity
                        // that went away while the upload ran.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (!getActivity().isDestroyed()) {
                                GlideApp.with(getActivity()).load(outpath).into(iv_shop_verification);
                            }
                        } else {
                            if (!getActivity().isFinishing()) {
                                GlideApp.with(getActivity()).load(outpath).into(iv_shop_verification);
                            }
                        }
                    }
                }
                ToastUtils.showToast(mContext, "上传成功");
            }

            @Override
            public void onError(Response<ImageInfoBean> response) {
                NetExceptionToast.netExceptionToast(response.getException(), mContext);
            }

            @Override
            public String setDialogMessage() {
                return "正在上传图片";
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code with RESULT_OK is handled. A cancelled pick leaves
        // img_path and img_data as they were.
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // The picker is in single selection mode, so the first item is the chosen image.
                LocalMedia media = selectList.get(0);
                // The compressed copy is used when there is one, so the smaller file is uploaded.
                if (media.isCompressed()) {
                    img_path = media.getCompressPath();
                } else {
                    img_path = media.getPath();
                }
                imgUpload(new File(img_path));
            }
        }
    }


    public void selectImg() {
        // Opens an image gallery with a camera entry, one choice only, crop fixed at 3:2 and
        // compression on. minimumCompressSize(1024) leaves files under 1024 KB uncompressed. The
        // result comes back to onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(ShopVerificationFragment.this)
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
}
