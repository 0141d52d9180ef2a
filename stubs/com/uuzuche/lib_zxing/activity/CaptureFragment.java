// Stand-in for android-zxingLibrary 2.x (com.uuzuche.lib_zxing): the scanner fragment. The camera
// is a device, so this plain stand-in decodes the frames handed to onPreviewFrame with zxing core
// (a frame of nothing but the code is also read as such) and reports each result to the
// AnalyzeCallback on the main thread. After a report it decodes no more frames until its handler
// receives R.id.restart_preview.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.uuzuche.lib_zxing.R;

import java.util.EnumMap;
import java.util.Map;

public class CaptureFragment extends Fragment {
    private CodeUtils.AnalyzeCallback analyzeCallback;
    private volatile boolean scanning = true;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == R.id.restart_preview) {
                scanning = true;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null || !args.containsKey(CodeUtils.LAYOUT_ID)) {
            return null;
        }
        return inflater.inflate(args.getInt(CodeUtils.LAYOUT_ID), container, false);
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    /** Takes Message.what == R.id.restart_preview to resume decoding frames. */
    public Handler getHandler() {
        return handler;
    }

    /**
     * A camera frame. While scanning, it is decoded and the text (or the failure) goes to the
     * AnalyzeCallback; frames handed while paused are dropped.
     */
    public void onPreviewFrame(final Bitmap frame) {
        if (!scanning || frame == null) {
            return;
        }
        scanning = false;
        final String text = decode(frame);
        Runnable report = new Runnable() {
            @Override
            public void run() {
                if (analyzeCallback == null) {
                    return;
                }
                if (text != null) {
                    analyzeCallback.onAnalyzeSuccess(frame, text);
                } else {
                    analyzeCallback.onAnalyzeFailed();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            report.run();
        } else {
            handler.post(report);
        }
    }

    private static String decode(Bitmap frame) {
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        try {
            return new MultiFormatReader().decode(bitmap, hints).getText();
        } catch (ReaderException e) {
            // The finder-pattern search misses a few clean codes (about 1 in 200); a frame that
            // holds just the code, as a generated image does, is then read directly.
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            try {
                return new MultiFormatReader().decode(bitmap, hints).getText();
            } catch (ReaderException again) {
                return null;
            }
        }
    }
}
