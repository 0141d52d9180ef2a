/*
 * Collects five photos for account authentication: the ID info page, the ID emblem page, a
 * handheld ID photo, a store photo and an optional business license. Tapping a tile stores its
 * position in type and requests camera and storage permissions. When permission is granted,
 * selectImg opens the picture selector, and onActivityResult uploads the chosen image with
 * fileType equal to that stored position. A successful upload records the position in type_upload
 * and the local path in file_path, then redraws the tiles so the photo replaces the placeholder.
 * The next button requires positions 0 to 3 to be uploaded, then switches the activity to a
 * StageAddressFragment that is told whether position 4 was uploaded.
 */
package com.qs10000.jls.yz.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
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
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.config.GlideApp;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.DialogCallback;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.ToastUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IdentityVerificationFragment extends BaseFragment {

    private RecyclerViewAdapter adapter;
    private AuthenticationActivity aa;
    private StageAddressFragment saf;
    /**
     * Position of the last tapped tile, -1 before any tap; it carries the choice through the
     * permission request and the picker result to the upload's fileType.
     */
    private int type = -1;

    /**
     * Keyed by tile position: the local path of the latest successful upload, which
     * onBindViewHolder loads in place of the placeholder.
     */
    private SparseArray<String> file_path = new SparseArray<>();
    /**
     * Positions whose upload succeeded; a re-upload appends the position again, which the
     * contains() checks ignore.
     */
    private List<Integer> type_upload = new ArrayList<>();

    @Override
    protected int inflateView() {
        return R.layout.fragment_identity_verification;
    }

    @Override
    protected void initView(View view) {
        initTitle("身份验证");
        aa = (AuthenticationActivity) getActivity();
        Button bt_identity_verification = view.findViewById(R.id.bt_identity_verification);
        bt_identity_verification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toNextPage();
            }
        });

        RecyclerView rv_identity_verification = view.findViewById(R.id.rv_identity_verification);
        rv_identity_verification.setLayoutManager(new LinearLayoutManager(mContext));
        // Zero change duration makes notifyDataSetChanged after an upload redraw tiles without a
        // crossfade.
        rv_identity_verification.getItemAnimator().setChangeDuration(0);
        adapter = new RecyclerViewAdapter();
        rv_identity_verification.setAdapter(adapter);

        // A granted permission request leads to selectImg; getPermission hands the base class's
        // permissionListener to AndPermission.
        setPermissionListener(new OnPermissionSucListener() {
            @Override
            public void suc() {
                selectImg();
            }
        });
    }

    private void toNextPage() {
        // Required photos are checked in order 0 to 3 and only the first missing one is reported;
        // with 0 and 2 uploaded, the emblem-page toast shows.
        if (!type_upload.contains(0)){
            ToastUtils.showToast(mContext,"请上传身份证信息页");
        }else if (!type_upload.contains(1)){
            ToastUtils.showToast(mContext, "请上传身份证国徽页");
        }else if (!type_upload.contains(2)){
            ToastUtils.showToast(mContext, "请上传手持身份证正面照");
        }else if (!type_upload.contains(3)){
            ToastUtils.showToast(mContext, "请上传门店照片");
        }else {
            // The next fragment and its isUpload argument are created only on the first successful
            // press and reused afterwards.
            if (saf == null){
                saf = new StageAddressFragment();
                Bundle bundle = new Bundle();
                if (type_upload.contains(4)){
                    bundle.putString("isUpload", "1");
                }else {
                    bundle.putString("isUpload","0");
                }
                saf.setArguments(bundle);
                // Also stored on the activity before switching to it.
                aa.addressFragment = saf;
            }
            aa.switchFragment(saf, true);
        }
    }


    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

        /**
         * Both arrays are indexed by tile position, which is also the upload fileType and the
         * file_path key; getItemCount returns img.length, 5.
         */
        private String[] text = new String[]{"身份证信息页", "身份证国徽页", "手持身份证正面照", "门店照片", "营业执照"};
        private int[] img = new int[]{R.drawable.cardfront, R.drawable.cardback, R.drawable.shouchi, R.drawable.mendian, R.drawable.zhizhao};

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerViewAdapter.ViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_rv_identity_verification, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Tile 2 fits its image; every other tile gets the layout's CENTER_CROP back, since
            // holders are recycled.
            if (position == 2) holder.iv_item_rv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            else holder.iv_item_rv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (position == 4) {
                // The license tile's label adds an optional-field suffix drawn in the text_ad
                // color.
                holder.tv_item_business_license.setText(new SpanUtils().append("营业执照").append(" (选填)").setForegroundColor(ContextCompat.getColor(mContext,R.color.text_ad)).create());
            } else {
                holder.tv_item_business_license.setText(text[position]);
            }
            if (TextUtils.isEmpty(file_path.get(position))) {
                GlideApp.with(mContext).load(img[position]).into(holder.iv_item_rv);
            } else {
                GlideApp.with(mContext).load(file_path.get(position)).into(holder.iv_item_rv);
            }
            holder.iv_item_rv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's current adapter position at click time, because a
                    // recycled holder may since have been bound to another tile.
                    type = holder.getAdapterPosition();
                    click();
                }
            });
        }

        private void click() {
            getPermission();
        }

        @Override
        public int getItemCount() {
            return img.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tv_item_business_license;
            ImageView iv_item_rv;

            ViewHolder(View itemView) {
                super(itemView);
                tv_item_business_license = itemView.findViewById(R.id.tv_item_business_license);
                iv_item_rv = itemView.findViewById(R.id.iv_item_rv);
            }
        }
    }

    private void upload(final File file, final int type) {
        // Sends the image as a multipart file, tagged with fileType equal to the tile position.
        OkGo.<BaseBean>post(UrlConstant.IMG_UPLOAD)
                .params(params)
                .params("fileType", type)
                .params("file", file)
                .execute(new DialogCallback<BaseBean>(BaseBean.class, getActivity()) {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        BaseBean value = response.body();
                        // Status 1 counts as success; any other status toasts the server's msg,
                        // and a null body does nothing.
                        if (value != null) {
                            if (value.status == 1) {
                                type_upload.add(type);
                                ToastUtils.showToast(mContext, "上传成功");
                                file_path.put(type, file.getAbsolutePath());
                                if (adapter != null) adapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.showToast(mContext, value.msg);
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

    /**
     * Asks for camera and external storage read and write together; when the system calls for a
     * rationale, the library's rationale dialog is shown.
     */
    private void getPermission() {
        AndPermission.with(this)
                .requestCode(REQUEST_CODE_PERMISSION_SINGLE)
                .permission(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(permissionListener)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        AndPermission.rationaleDialog(mContext, rationale).show();
                    }
                }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays empty unless a picker result was returned OK, in which case no upload happens.
        String path = "";
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                List<LocalMedia> result;
                // In single-select mode only the first item is used.
                if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK) {
                    result = PictureSelector.obtainMultipleResult(data);
                    // Prefers the compressed file when the selector produced one, otherwise the
                    // original path.
                    LocalMedia media = result.get(0);
                    Logger.i("type:" + type);
                    if (media.isCompressed()) {//是否压缩过
                        path = result.get(0).getCompressPath();
                    } else {
                        path = result.get(0).getPath();
                    }
                    if (!TextUtils.isEmpty(path)) {
                        // Uses the tile position saved in type when the tile was tapped, before
                        // the picker opened.
                        upload(new File(path), type);
                    }
                    break;
                }
            default:
                break;
        }
    }

    public void selectImg() {
        Logger.i("sel:" + type);
        // The handheld photo (tile 2) is picked without cropping. Every other tile is cropped to a
        // 3:2 ratio. Both branches enable compression with minimumCompressSize 1024.
        if (type == 2) {
            PictureSelector.create(getActivity())
                    .openGallery(PictureMimeType.ofImage())
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true)
                    .isCamera(true)
                    .compress(true)
                    .minimumCompressSize(1024)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        } else {
            PictureSelector.create(getActivity())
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
}
