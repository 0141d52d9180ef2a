/*
 * Lets the user write a feedback text of 10 to 100 characters, attach up to three images, and
 * submit both to the server. Tapping an image slot stores its position in click_pos and requests
 * camera and storage permissions. The success listener registered in initView then opens a
 * single-image picker. onActivityResult uploads the chosen file, tagged with the slot position.
 * Each successful upload returns a server id, which is kept in id and sent with later uploads and
 * with the final submit, so the text and images share one record. After a successful submit, the
 * popup's button clears the text and moves the host CustomerServiceActivity's pager to its second
 * page.
 */
package com.qs10000.jls.yz.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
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
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.Interface.OnPermissionSucListener;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.CustomerServiceActivity;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.bean.FeedbackImgBean;
import com.qs10000.jls.yz.config.GlideApp;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.DialogCallback;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.ExpressionInputFilter;
import com.qs10000.jls.yz.utils.PopupWindowUtils;
import com.qs10000.jls.yz.utils.RSAUtils;
import com.qs10000.jls.yz.utils.ToastUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
输入字数达到100后，无法继续输入
 */
public class ProblemFeedbackFragment extends BaseFragment {
    private EditText et_fragment_problem_feedback;
    private TextView tv_item_rv_problem_text;
    private ProblemFeedbackRecyclerViewAdapter adapter;
    /**
     * Maps a slot position (0 to 2) to the local path of the image uploaded for that slot. Its
     * size drives the adapter's item count and whether the hint text is shown.
     */
    private SparseArray<String> img_path = new SparseArray<>();
    /**
     * Empty until the first upload succeeds, then replaced by the id each upload response returns.
     * It is sent encrypted with uploads and with submitFeedback.
     */
    private String id = "";
    private int click_pos = 0;//保存点击图片的位置
    /**
     * Re-uploading the same slot adds its string again. submitFeedback only tests contains, so a
     * duplicate does not change the flags it sends.
     */
    private List<String> img_upload = new ArrayList<>();//已上传图片的位置，0 1 2

    @Override
    protected void initView(View view) {
        et_fragment_problem_feedback = view.findViewById(R.id.et_fragment_problem_feedback);
        //限制用户无法输入表情和符号
        et_fragment_problem_feedback.setFilters(new InputFilter[]{
                new ExpressionInputFilter(), new InputFilter.LengthFilter(100)});
        tv_item_rv_problem_text = view.findViewById(R.id.tv_item_rv_problem_text);
        RecyclerView recyclerView = view.findViewById(R.id.rv_problem_feedback);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation((LinearLayoutManager.HORIZONTAL));
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ProblemFeedbackRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);
        Button bt_problem_feedback = view.findViewById(R.id.bt_problem_feedback);
        setOnclick(bt_problem_feedback);
        // The picker opens only from this success callback, so every image tap goes through the
        // permission request first.
        setPermissionListener(new OnPermissionSucListener() {
            @Override
            public void suc() {
                selectImg();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_problem_feedback:
                // The length counts the trimmed characters, the text that is sent. Images are
                // optional for submission.
                if (et_fragment_problem_feedback.getText().toString().trim().length() >= 10) {
                    submitFeedback();
                } else {
                    ToastUtils.showToast(mContext, "反馈内容不能少于10个字");
                }
                /*
                逻辑就是，文本输入不少于10个字，则提交（不管图片有没有）
                 */
                break;
        }
    }

    /**
     * The popup is anchored on the hint text view. Its button casts getActivity() to
     * CustomerServiceActivity, so this fragment must be hosted by that activity or the cast throws
     * ClassCastException.
     */
    private void showPopupWindow() {
        final PopupWindowUtils popupWindowUtils = new PopupWindowUtils();
        popupWindowUtils.createType1(tv_item_rv_problem_text,
                "提交成功", getString(R.string.feedback_submit), "好的", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindowUtils.dismiss();
                        et_fragment_problem_feedback.setText("");
                        ((CustomerServiceActivity) getActivity()).isSubmit = true;
                        ((CustomerServiceActivity) getActivity()).vp_customer_service.setCurrentItem(1, true);
                    }
                });
    }


    /**
     * Single selection with a square crop; the result returns through onActivityResult under
     * CHOOSE_REQUEST.
     */
    public void selectImg() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())//全部 PictureMimeType.ofAll()，图片或视频
                .selectionMode(PictureConfig.SINGLE)//多选 or 单选
                .previewImage(true)//是否可预览图片
                .isCamera(true)//是否显示拍照
                .enableCrop(true)
                .compress(true)
                .withAspectRatio(1, 1)
                .minimumCompressSize(1024)//小于1024kb不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调
    }

    private void getPermission() {
        AndPermission
                .with(this)
                .requestCode(REQUEST_CODE_PERMISSION_SINGLE)
                .permission(Manifest.permission.CAMERA
                        , Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .callback(permissionListener)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        AndPermission.rationaleDialog(mContext, rationale).show();
                    }
                })
                .start();
    }

    /**
     * type is the slot index as a string ("0", "1" or "2"). It is captured when the request is
     * made, while the img_path key reads click_pos when the response arrives. On the first upload
     * id is still empty, so the encrypted empty string is sent.
     */
    private void uploadImg(final File file, final String type) {
        OkGo.<FeedbackImgBean>post(UrlConstant.UPLOAD_IMG_FEEDBACK)
                .params(params)
                .params("id", RSAUtils.encryptData(id))
                .params("type", type)
                .params("file", file)
                .execute(new DialogCallback<FeedbackImgBean>(FeedbackImgBean.class, getActivity()) {
            @Override
            public void onSuccess(Response<FeedbackImgBean> response) {
                FeedbackImgBean feedbackImgBean = response.body();
                // Only a body with non-null data counts as uploaded. Otherwise nothing is recorded
                // and the slot keeps its add icon.
                if (feedbackImgBean != null && feedbackImgBean.data != null) {
                    Logger.i(feedbackImgBean.data.id);
                    id = feedbackImgBean.data.id;
                    img_upload.add(type);
                    // put overwrites an existing entry, so picking again on a filled slot replaces
                    // its image rather than adding a new one.
                    img_path.put(click_pos, file.getAbsolutePath());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Response<FeedbackImgBean> response) {
                // Failed uploads only show a toast, so the slot state is unchanged and the user
                // can tap it again.
                NetExceptionToast.netExceptionToast(response.getException(), mContext);
            }

            @Override
            public String setDialogMessage() {
                return "正在上传图片...";
            }
        });
    }

    /**
     * Each flag is "1" when that slot was uploaded. For example, uploads at slots 0 and 2 send
     * img=1, img2=0, img3=1, and with no uploads all three are "0".
     */
    private void submitFeedback() {
        OkGo.<BaseBean>post(UrlConstant.SUBMIT_FEEDBACK)
                .params(params)
                .params("id", RSAUtils.encryptData(id))
                .params("issueInfo", et_fragment_problem_feedback.getText().toString().trim())
                .params("img", img_upload.contains("0") ? "1" : "0")
                .params("img2", img_upload.contains("1") ? "1" : "0")
                .params("img3", img_upload.contains("2") ? "1" : "0")
                .execute(new JsonCallBack<BaseBean>(BaseBean.class) {
            @Override
            public void onSuccess(Response<BaseBean> response) {
                BaseBean baseBean = response.body();
                // Any status other than 1 is ignored without a message, and the popup appears only
                // on status 1.
                if (baseBean != null
                        && baseBean.status == 1) {
                    showPopupWindow();
                }
            }

            @Override
            public void onError(Response<BaseBean> response) {
                NetExceptionToast.netExceptionToast(response.getException(), mContext);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results for other request codes are ignored.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            String media_path;
            // Single-selection mode makes the first entry the only one. The compressed file is
            // preferred when the picker produced one, and an empty path skips the upload.
            LocalMedia localMedia = selectList.get(0);
            if (localMedia.isCompressed()) {
                media_path = localMedia.getCompressPath();
            } else {
                media_path = localMedia.getPath();
            }
            if (!TextUtils.isEmpty(media_path)) {
                uploadImg(new File(media_path), String.valueOf(click_pos));
            }
        }
    }

    /**
     * Shows one image view per slot: filled slots load their stored image, and the trailing slot
     * shows an add icon while fewer than three images exist.
     */
    class ProblemFeedbackRecyclerViewAdapter extends RecyclerView.Adapter<ProblemFeedbackRecyclerViewAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_rv_problem_feedback_img, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // With no images the single slot is the add icon and the hint text is visible. Once
            // any image exists the hint is hidden.
            if (img_path.size() == 0) {
                tv_item_rv_problem_text.setVisibility(View.VISIBLE);
                holder.iv.setImageResource(R.drawable.addimg);
            } else {
                tv_item_rv_problem_text.setVisibility(View.GONE);
                // The last position is the add slot unless all three images exist. For example,
                // with 2 images the count is 3, positions 0 and 1 load images and position 2 shows
                // the add icon. With 3 images every position loads an image.
                if (position == getItemCount() - 1 && img_path.size() != 3) {
                    holder.iv.setImageResource(R.drawable.addimg);
                } else {
                    GlideApp
                            .with(mContext)
                            .load(img_path.get(position))
                            .transform(new RoundedCorners(15))
                            .into(holder.iv);
                }
            }
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is read at click time, not captured at bind time, so it
                    // stays correct if items are rebound. That position becomes both the upload
                    // type and the img_path key.
                    click_pos = holder.getAdapterPosition();
                    getPermission();
                }
            });
        }

        @Override
        public int getItemCount() {
            // One more than the number of images, capped at three: 0 images give 1, 1 gives 2, 2
            // gives 3, and 3 stays at 3.
            int count = img_path.size() + 1;
            return count < 3 ? count : 3;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView iv;

            public ViewHolder(View view) {
                super(view);
                iv = view.findViewById(R.id.iv_item_rv_problem_img);
            }
        }
    }

    @Override
    protected int inflateView() {
        return R.layout.fragment_problem_feedback;

    }
}
