/*
 * Shows the list of refusal reasons for an order, lets the user pick one, add optional text, and
 * submit the refusal. onCreate reads reasonType (default 1) into type, then initData fetches the
 * reason list for that type and initView builds the views and adapters. The fetch is asynchronous,
 * and its callback refreshes reasonAdapter after initView has created it. Tapping a row stores its
 * text in issueType. The OK button needs that value before it shows a confirmation popup, whose
 * confirm button posts the refusal. Tapping an image slot asks for camera and storage permissions,
 * and the base class's permission callback then opens the gallery through selectImg.
 */
package com.qs10000.jls.yz.activities;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.Interface.OnPermissionSucListener;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.bean.RefuseReasonBean;
import com.qs10000.jls.yz.config.GlideApp;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.PopupWindowUtils;
import com.qs10000.jls.yz.utils.RSAUtils;
import com.qs10000.jls.yz.utils.ToastUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RefuseReasonActivity extends BaseActivity {

    private LinearLayout layoutImg;
    private TextView tvImg;
    private TextView tvImgTip;
    private TextView tvfaq;
    private TextView tvOtherReason;
    private TextView tvok;
    /**
     * Holds the info text of the last tapped reason row; it stays null until a row is tapped, and
     * the OK button refuses to continue while it is null or empty.
     */
    private String issueType;//拒绝原因
    private String sonOrderId;
    /**
     * Adapter position of the image slot last tapped, recorded before the permission request
     * starts.
     */
    private int click_pos;
    private String[] datas;
    /**
     * Picked image paths keyed by slot position; its size decides how many slots RefuseImgAdapter
     * shows and whether the last slot is an add button.
     */
    private SparseArray<String> img_path = new SparseArray<>();
    private List<String> img_upload = new ArrayList<>();
    /**
     * Comes from the reasonType extra: 0 selects the "my reason" screen without the image section,
     * and any other value (default 1) selects the "other reason" screen with images. It is also
     * sent as the type parameter when fetching reasons.
     */
    private int type;
    private RecyclerView rvImg;
    private MyRefuseReasonAdapter reasonAdapter;
    private RecyclerView rv;
    private String mainOrderId;
    /**
     * Reason rows from the server; initReason clears and refills it, and MyRefuseReasonAdapter
     * reads it by position.
     */
    private List<RefuseReasonBean.JlrjjdtosBean> lists = new ArrayList<>();
    /**
     * Trimmed text of the free-text box, captured when OK is tapped and sent unchanged by
     * refuseOrder.
     */
    private String issueInfo;
    private RefuseImgAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refuse_reason);
        type = getIntent().getIntExtra("reasonType", 1);

        if (type == 0) {
            initTitle("我的原因");
        } else {
            initTitle("其他原因");
        }
        // initData runs before initView. This works only because the reason fetch returns through
        // a callback rather than inline, so reasonAdapter exists by the time it is notified.
        initData();
        initView();

    }

    private void initView() {
        rvImg = findViewById(R.id.activity_refuse_reason_rv_img);
        tvImg = findViewById(R.id.activity_refuse_reason_tv_img);
        tvImgTip = findViewById(R.id.activity_refuse_reason_tv_img_tip);
        layoutImg = findViewById(R.id.activity_refuse_reason_layout_img);
        datas = getResources().getStringArray(R.array.refuse_reason);
        tvOtherReason = findViewById(R.id.activity_refuse_reason_tv_content);
        reasonAdapter = new MyRefuseReasonAdapter();
        rv = findViewById(R.id.activity_refuse_reason_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(reasonAdapter);
        tvfaq = findViewById(R.id.activity_refuse_reason_tv_faq);
        // Layout param heights are in pixels; the free-text box is made taller (470) when the
        // image section is hidden for type 0 and shorter (216) when it is shown.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvOtherReason.getLayoutParams();
        if (type == 0) {
            tvImg.setVisibility(View.GONE);
            layoutImg.setVisibility(View.GONE);
            layoutParams.height = 470;
            tvOtherReason.setLayoutParams(layoutParams);
        } else {
            tvImg.setVisibility(View.VISIBLE);
            layoutImg.setVisibility(View.VISIBLE);
            layoutParams.height = 216;
            tvOtherReason.setLayoutParams(layoutParams);
        }
        SpannableStringBuilder spannableStringBuilder = new SpanUtils()
                .append("遇到问题?")
                .setForegroundColor(ContextCompat.getColor(mContext,R.color.text_9e4))
                .setUnderline()
                .create();
        tvfaq.setText(spannableStringBuilder);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvImg.setLayoutManager(manager);
        adapter = new RefuseImgAdapter();
        rvImg.setAdapter(adapter);
        SpannableStringBuilder builder = new SpanUtils()
                .append("上传有问题包裹图片").setForegroundColor(getResources().getColor(R.color.text_26))
                .append("(选填)").setForegroundColor(getResources().getColor(R.color.text_ad)).create();
        tvImg.setText(builder);
        tvok = findViewById(R.id.activity_refuse_reason_tv_ok);
        // Both views route to this activity's onClick, which dispatches on view id.
        setOnclick(tvok, tvfaq);

        // The base class calls suc() once the requested permissions are granted, so the gallery
        // opens only after a successful getPermission run.
        setPermissionListener(new OnPermissionSucListener() {
            @Override
            public void suc() {
                selectImg();
            }
        });
    }

    /**
     * Opens the image gallery with preview, a camera entry, cropping and compression enabled
     * (minimum compress size 1024). The result comes back under request code 188.
     */
    public void selectImg() {
        //进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(true)
                .enableCrop(true)
                .compress(true)
                .minimumCompressSize(1024)
                .forResult(PictureConfig.CHOOSE_REQUEST);

    }

    /**
     * 获取权限
     */
    private void getPermission() {
        // Requests camera and both storage permissions under request code 100. The result goes to
        // the inherited permissionListener, and a rationale dialog is shown when the system asks
        // for one.
        AndPermission.with(this)
                .requestCode(REQUEST_CODE_PERMISSION_SINGLE)
                .permission(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(permissionListener)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(RefuseReasonActivity.this.mContext, rationale).show();
                    }
                })
                .start();
    }

    private void initData() {
        // Both ids come from the launching intent and may be null if the extras were not put; only
        // sonOrderId is sent with the refusal.
        sonOrderId = getIntent().getStringExtra("sonorderid");
        mainOrderId = getIntent().getStringExtra("mainorderid");
        Logger.i("sonorderid:" + sonOrderId);
        initReason();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            // Opens the help page in WebViewActivity by appending the query "?type=4" to the
            // agreement URL.
            case R.id.activity_refuse_reason_tv_faq:
                Bundle bundle = new Bundle();
                bundle.putString("url", UrlConstant.AGREEMENT.concat("?type=4"));
                bundle.putBoolean("isEnsure", false);
                bundle.putBoolean("isXieyi", false);
                bundle.putString("title", "遇到问题");
                readyGo(WebViewActivity.class, bundle);
                break;
            case R.id.activity_refuse_reason_tv_ok:
                // The text is captured here, before the popup, so refuseOrder sends what was typed
                // at the moment OK was tapped.
                issueInfo = tvOtherReason.getText().toString().trim();
                Logger.i("issueType:" + issueType);
                if (issueType == null || issueType.isEmpty()) {
                    ToastUtils.showToast(mContext, "请选择您的拒接理由");
                } else {
                    //弹框
                    showPop();
                }

                break;
        }

    }

    /**
     * Posts the refusal with the shared params, the RSA-encrypted sonOrderId, and issueType and
     * issueInfo as plain text. Only a body code of 200 shows the message, closes this screen and
     * opens HomeActivity. Any other code shows its message too, and transport errors are shown as
     * a toast by NetExceptionToast.
     */
    private void refuseOrder() {
        OkGo.<BaseBean>post(UrlConstant.ORDER_REFUSE)
                .params(params)
                .params("sonOrderId", RSAUtils.encryptData(sonOrderId))
                .params("issueType", issueType)
                .params("issueInfo", issueInfo)
                .execute(new JsonCallBack<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        Logger.i("拒接订单：" + response.body().msg);
                        if (response.body().code == 200) {
                            ToastUtils.showToast(mContext, response.body().msg);
                            RefuseReasonActivity.this.finish();
                            readyGo(HomeActivity.class);
                        } else {
                            ToastUtils.showToast(mContext, response.body().msg);
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean> response) {
                        super.onError(response);
                        NetExceptionToast.netExceptionToast(response.getException(),mContext);
                    }
                });
    }


    /**
     * Builds a two-button confirmation popup anchored on the OK view; cancel only dismisses it,
     * while confirm starts the refusal request and then dismisses.
     */
    private void showPop() {
        PopupWindowUtils popupWindowUtils = new PopupWindowUtils();
        popupWindowUtils.createType2(tvok, "确认拒收", "请如实填写原因，经平台审核 如有不实，会给与相应处罚", "取消", "确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowUtils.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refuseOrder();
                popupWindowUtils.dismiss();
            }
        });

    }

    /**
     * Replaces lists with the server's jlrjjdtos for the current type and redraws the reason list;
     * no onError override is given here.
     */
    public void initReason() {
        OkGo.<RefuseReasonBean>post(UrlConstant.REFUSE_REASON)
                .params("type", type)
                .execute(new JsonCallBack<RefuseReasonBean>(RefuseReasonBean.class) {
                    @Override
                    public void onSuccess(Response<RefuseReasonBean> response) {
                        lists.clear();
                        lists.addAll(response.body().data.jlrjjdtos);
                        reasonAdapter.notifyDataSetChanged();
                    }
                });

    }


    /**
     * Single-choice reason list. Each bound position's selector icon is remembered in maps so that
     * a tap can repaint every row's icon at once.
     */
    class MyRefuseReasonAdapter extends RecyclerView.Adapter<MyRefuseReasonAdapter.MyViewholder> {
        private Map<Integer, ImageView> maps = new HashMap<>();
        boolean ischoose = false;
        /**
         * The tapped row, or -1; binding paints each row's icon from it, since icons are recycled.
         */
        private int chosen = -1;

        @Override
        public MyViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_refuse_reason, parent, false);
            return new MyViewholder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewholder holder, final int position) {
            final ImageView ivSel = holder.ivSel;
            // Binding overwrites the icon stored for this position, so maps always holds the view
            // last bound at each index; a recycled icon can stand at several indices.
            maps.put(position, ivSel);
            ivSel.setImageResource(position == chosen ? R.drawable.confirm_choose : R.drawable.icon_confirm_unchoose);
            // Rows are numbered from one, so position 0 with info "A" shows "1.A".
            holder.tvTitle.setText(position + 1 + "." + lists.get(position).info);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(position);
                    //选中的内容
                    issueType = lists.get(position).info;
                }
            });
        }

        /**
         * Repaints icons for indices 0 to maps.size()-1 on the tapped icon's message queue. For
         * example, with three rows bound and pos 1, row 1 gets confirm_choose while rows 0 and 2
         * get icon_confirm_unchoose; the tapped row's icon stays chosen wherever else it was bound.
         */
        private void toggle(final int pos) {
            chosen = pos;
            maps.get(pos).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < maps.size(); i++) {
                        if (maps.get(i) == maps.get(pos)) {
                            maps.get(i).setImageResource(R.drawable.confirm_choose);
                        } else {
                            maps.get(i).setImageResource(R.drawable.icon_confirm_unchoose);
                        }
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return lists.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class MyViewholder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            ImageView ivSel;
            RelativeLayout layout;

            public MyViewholder(View view) {
                super(view);
                tvTitle = view.findViewById(R.id.item_refuse_reason_tv);
                ivSel = view.findViewById(R.id.item_refuse_reason_iv);
                layout = view.findViewById(R.id.item_refuse_reason_layout);
            }
        }

    }


    /**
     * Multi-toggle list over the datas string array, where each selector icon flips on its own and
     * keeps its state in maps keyed by the ImageView.
     */
    class MyRefuseAdapter extends RecyclerView.Adapter<MyRefuseAdapter.MyViewholder> {
        private Map<ImageView, Boolean> maps = new HashMap<>();
        boolean ischoose = false;

        @Override
        public MyViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_refuse_reason, parent, false);
            return new MyViewholder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewholder holder, final int position) {
            final ImageView ivsel = holder.ivSel;
            // Every bind resets this icon's stored state to unselected, whatever was shown before.
            maps.put(ivsel, false);
            holder.tvTitle.setText(datas[position]);
            holder.ivSel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(ivsel);
                }
            });
        }

        /**
         * Reads the stored state, then swaps the icon and stores the flipped value inside the
         * posted runnable. A first tap on a fresh row therefore shows confirm_choose and stores
         * true.
         */
        private void toggle(final ImageView ivSel) {
            ischoose = maps.get(ivSel);
            ivSel.post(new Runnable() {
                @Override
                public void run() {
                    if (ischoose) {
                        ivSel.setImageResource(R.drawable.icon_confirm_unchoose);
                    } else {
                        ivSel.setImageResource(R.drawable.confirm_choose);
                    }
                    ischoose = !ischoose;
                    maps.put(ivSel, ischoose);
                }
            });
        }

        @Override
        public int getItemCount() {
            return datas.length;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class MyViewholder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            ImageView ivSel;

            public MyViewholder(View view) {
                super(view);
                tvTitle = view.findViewById(R.id.item_refuse_reason_tv);
                ivSel = view.findViewById(R.id.item_refuse_reason_iv);
            }
        }

    }

    //图片适配器
    private class RefuseImgAdapter extends RecyclerView.Adapter<RefuseImgAdapter.MyViewHolder> {

        @Override
        public RefuseImgAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RefuseImgAdapter.MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_upload_refuse_reason_img, parent, false));
        }

        @Override
        public void onBindViewHolder(final RefuseImgAdapter.MyViewHolder holder, final int position) {
            // With no images there is a single slot showing the add icon, and the upload tip is
            // visible.
            if (img_path.size() == 0) {
                holder.imageView.setImageResource(R.drawable.addimg);
                tvImgTip.setVisibility(View.VISIBLE);
            } else {
                tvImgTip.setVisibility(View.GONE);
                // The last slot is an add button unless all three slots are filled. With two
                // images, slots 0 and 1 load them and slot 2 shows addimg; with three, slot 2
                // loads its image.
                if (position == getItemCount() - 1) {
                    if (img_path.size() != 3) { // 不等于3时最后一项显示为添加按钮
                        holder.imageView.setImageResource(R.drawable.addimg);

                    } else {
                        GlideApp.with(mContext).load(img_path.get(position)).transform(new RoundedCorners(15)).into(holder.imageView);
                    }
                } else {
                    GlideApp.with(mContext).load(img_path.get(position)).transform(new RoundedCorners(15)).into(holder.imageView);
                }
            }

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every slot, filled or not, records its position and starts the permission
                    // request.
                    click_pos = holder.getAdapterPosition();
                    getPermission();
                }
            });
        }


        @Override
        public int getItemCount() {
            // Slot count is images plus one, capped at three. For example, 0 images give 1 slot, 2
            // give 3, and 3 give 3.
            return (img_path.size() + 1) < 3 ? (img_path.size() + 1) : 3;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;

            public MyViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.item_upload_refuse_reason_img);

            }
        }

    }
}
