/*
 * Registration step where the user picks one of five shop types from a three-column grid of icons.
 * Tapping an icon marks it and stores a numeric shop-type code in the static type_shop. The button
 * copies that code into DataUtil.type and switches to a StageNameFragment, which is created once
 * and then reused. The back key is consumed while this screen has focus.
 */
package com.qs10000.jls.yz.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.RegisterActivity;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.utils.DataUtil;
import com.qs10000.jls.yz.utils.DensityUtil;
import com.qs10000.jls.yz.utils.ToastUtils;

public class StageTypeFragment extends BaseFragment {

    private RegisterActivity ra;
    private StageNameFragment snf;
    /**
     * Adapter row whose check mark is shown, or -1 when no row is marked.
     */
    private int position_click = -1;
    /**
     * -1 means no type is chosen. Because the field is static, a choice made earlier in the
     * process carries over to any new instance.
     */
    public static int type_shop = -1;

    @Override
    protected int inflateView() {
        return R.layout.fragment_stage_type;
    }

    @Override
    protected void initView(View view) {

        ra = (RegisterActivity) getActivity();

        initTitle("驿站类型");
        view.findViewById(R.id.ib_back).setVisibility(View.GONE);

        Button bt_stage_type = view.findViewById(R.id.bt_stage_type);
        bt_stage_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndNext();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.rv_stage_type);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.addItemDecoration(new SpacingItemDecoration(mContext, 80, 3));
        // A zero change duration makes the rebind from notifyItemChanged hide the old mark without
        // a change animation.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setAdapter(new RecycleViewAdapter());
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        // The root view must be focusable and focused, or its key listener would receive no key
        // events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        //点击返回按钮
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                //只监听返回一次
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Only the ACTION_UP of back is consumed; its ACTION_DOWN returns false.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void saveAndNext() {
        // Refuses to continue until a tile has been tapped and type_shop has left -1.
        if (type_shop == -1) {
            ToastUtils.showToast(mContext, "请选择门店类型");
        } else {
            if (snf == null) {
                snf = new StageNameFragment();
            }
            ra.switchFragment(snf, true);
            DataUtil.type = type_shop;
        }
    }

    private class SpacingItemDecoration extends com.qs10000.jls.yz.widget.SpacingItemDecoration {
        SpacingItemDecoration(Context context, int sizeDP, int maxCount) {
            super(context, sizeDP, maxCount);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // After the base decoration places items for 80 dp and 3 per row, the top offset is
            // overwritten with 25 dp converted to pixels.
            outRect.top = DensityUtil.dip2px(mContext, 25);
        }
    }

    private class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.ImgViewHolder> {

        private static final int IMG = 22;
        /**
         * img and names must stay the same length and in the same order. getItemCount uses
         * img.length, so a shorter names array would throw when binding.
         */
        private final int[] img = {R.drawable.normal_bianliicon,
                R.drawable.normal_fushiicon,
                R.drawable.normal_fuzhuangicon,
                R.drawable.normal_shuizhanicon,
                R.drawable.normal_qitaicon};
        private final String[] names = {"便利店", "副食店", "服装店", "社区水站", "其他"};

        class TextViewHolder extends RecyclerView.ViewHolder {
            TextView tv_item_rv_stage_type;

            TextViewHolder(View itemView) {
                super(itemView);
                tv_item_rv_stage_type = itemView.findViewById(R.id.tv_item_rv_stage_type);
            }
        }

        class ImgViewHolder extends RecyclerView.ViewHolder {
            ImageButton ib_item_stage_type;
            ImageView iv_item_stage_type;
            TextView tv_item_stage_type;

            ImgViewHolder(View itemView) {
                super(itemView);
                ib_item_stage_type = itemView.findViewById(R.id.ib_item_stage_type);
                iv_item_stage_type = itemView.findViewById(R.id.iv_item_stage_type);
                tv_item_stage_type = itemView.findViewById(R.id.tv_item_stage_type);
            }
        }

        @Override
        public ImgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImgViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rv_stage_type_img, parent, false));
        }

        @Override
        public void onBindViewHolder(final ImgViewHolder holder, final int position) {
            // pos is read at bind time. It indexes names and img and is captured by the click
            // listener below for setShopType.
            final int pos = holder.getAdapterPosition();
            holder.tv_item_stage_type.setText(names[pos]);
            holder.ib_item_stage_type.setImageResource(img[pos]);
            if (position_click == pos) {
                holder.iv_item_stage_type.setVisibility(View.VISIBLE);
            } else {
                holder.iv_item_stage_type.setVisibility(View.GONE);
            }
            holder.ib_item_stage_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinds the previously marked row so it hides its mark, then shows the new
                    // mark directly. For example, with row 1 marked, tapping row 3 notifies row 1,
                    // which rebinds with position_click 3 and hides its mark. Tapping the marked
                    // row again skips the notify.
                    if (position_click != -1 && position_click != holder.getAdapterPosition()) {
                        notifyItemChanged(position_click);
                    }
                    position_click = holder.getAdapterPosition();
                    holder.iv_item_stage_type.setVisibility(View.VISIBLE);

                    setShopType(pos);
                }
            });
        }

        /**
         * Maps the tile position to the stored code, which does not always match the position:
         * 0→0, 1→2, 2→1, 3→3, 4→4. Tapping the second tile (副食店) stores 2. Any other position
         * leaves type_shop unchanged.
         */
        private void setShopType(int position) {
            switch (position) {
                case 0:
                    type_shop = 0;//便利店
                    break;
                case 1:
                    type_shop = 2;//副食
                    break;
                case 2:
                    type_shop = 1;//服装
                    break;
                case 3:
                    type_shop = 3;//社区
                    break;
                case 4:
                    type_shop = 4;//其他
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return img.length;
        }
    }
}
