/*
 * Draws a fixed four-cell pickup-code display. setCode splits the typed text into one character
 * per cell, and setStatus switches every cell to an error look. onBindViewHolder picks each cell's
 * underline and shows a blinking cursor in the next empty cell. Both setters change the shared
 * isError, code and code_length fields and then call notifyDataSetChanged to redraw all cells.
 * Build it with a Context, because onCreateViewHolder inflates through mContext.
 */
package com.qs10000.jls.yz.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.qs10000.jls.yz.R;

/*提货码  recyclerView的 adapter
 *
 */

public class GoodsCodeRecyclerViewAdapter extends RecyclerView.Adapter<GoodsCodeRecyclerViewAdapter.ViewHolder> {
    private boolean isError = false;
    /**
     * Holds one string per cell; an empty string marks a cell that is not filled.
     */
    private String[] code = {"", "", "", ""};
    /**
     * The length of the whole text last passed to setCode, which is also the index of the cell
     * that gets the cursor.
     */
    private int code_length = 0;
    private Context mContext;
    public GoodsCodeRecyclerViewAdapter() {
    }
    /**
     * 构造器
     *
     * @param context       上下文
     */
    public GoodsCodeRecyclerViewAdapter(Context context, boolean isShowDivider) {
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // There are always four cells, however many characters have been typed.
        return 4;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rv_goods_code, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {


        // In the error state every cell hides its cursor and uses the error underline whatever it
        // contains; the character is still set at the end.
        if (isError) {
            holder.iv.setVisibility(View.GONE);
            holder.tv.setBackgroundResource(R.drawable.line_bottom_color_253);
        } else {
            // Clears any animation left on the text of a recycled cell.
            holder.tv.clearAnimation();

            if (TextUtils.isEmpty(code[position])) {
                holder.tv.setBackgroundResource(R.drawable.line_bottom_color_d6);
            } else {
                holder.tv.setBackgroundResource(R.drawable.line_bottom_main_color);
            }

            // The cursor goes on the first empty cell. For example, code "12" gives code_length 2,
            // so cell 2 blinks while cells 0, 1 and 3 hide theirs. With four or more characters no
            // cell gets a cursor.
            if (position == code_length && code_length < 4) {
                holder.iv.setVisibility(View.VISIBLE);
                setCursorAnimation(holder.iv);
            } else {
                holder.iv.clearAnimation();
                holder.iv.setVisibility(View.GONE);
            }
        }

        holder.tv.setText(code[position]);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv;
        public ImageView iv;


        public ViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_item_rv_goods_code);
            iv = itemView.findViewById(R.id.iv_item_rv_goods_code);
        }
    }

    public void setStatus(boolean isError) {
        this.isError = isError;
        notifyDataSetChanged();
    }


    public void setCode(CharSequence code) {
        // Any new input leaves the error state.
        isError = false;

        String str_code = code.toString();

        // Text longer than four characters is cut to four cells, but code_length keeps the full
        // length. For example, "12345" fills the cells with 1 to 4 and sets code_length to 5, so
        // no cursor is drawn.
        code_length = str_code.length();

        // Cells past the end of the text are reset to empty, so deleted characters disappear.
        for (int i = 0; i < 4; i++){
            if (str_code.length() > i) {
                this.code[i] = String.valueOf(str_code.charAt(i));
            } else {
                this.code[i] = "";
            }
        }

        notifyDataSetChanged();
    }

    private void setCursorAnimation(View view) {
        // Fades from invisible to opaque over 400 ms and back again without end, which makes the
        // blink; onBindViewHolder stops it with clearAnimation once the cell no longer holds the
        // cursor.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(400);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        view.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }


}
