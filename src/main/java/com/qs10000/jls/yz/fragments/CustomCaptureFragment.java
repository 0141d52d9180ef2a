/*
 * Extends the library capture screen. After the parent inflates its view, it finds the viewfinder,
 * hint and title views. The host can then hide or show that overlay and switch its texts between
 * two scan modes.
 */
package com.qs10000.jls.yz.fragments;

import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.view.ViewfinderView;

public class CustomCaptureFragment extends CaptureFragment {

    public TextView tv;
    private ViewfinderView viewfinderView;
    public TextView tv_title;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The parent may return null. In that case the lookups are skipped, the fields stay null,
        // and the later methods check for that.
        if(view != null){
            viewfinderView = view.findViewById(R.id.viewfinder_view);
            tv = view.findViewById(R.id.tv_capture_hint);
            tv_title = view.findViewById(R.id.tv_capture_title);
        }
        return view;
    }

    public void setFindViewVisible(boolean isVisible){
        // Does nothing until the viewfinder and hint have been found; the three views are always
        // shown or hidden together.
        if(viewfinderView != null && tv != null){
            if (isVisible){
                viewfinderView.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.VISIBLE);
            }else {
                viewfinderView.setVisibility(View.GONE);
                tv.setVisibility(View.GONE);
                tv_title.setVisibility(View.GONE);
            }
        }
    }

    public void setText(@IntRange(from = 0, to = 1)int mode){
        Logger.i("shenmegui");
        if(tv != null && tv_title != null){
            // Mode 0 sets the prompts for scanning the courier's order handover code, and mode 1
            // those for a parcel code. Any other value leaves both texts as they are.
            if(mode == 0){
                tv_title.setText("请派件员展示订单交接码");
                tv.setText("将手机对准二维码，即可自动扫描");
            }else if (mode == 1){
                tv_title.setText("请扫描包裹码");
                tv.setText("将手机对准包裹二维码，即可自动扫描");
            }
        }
    }
}
