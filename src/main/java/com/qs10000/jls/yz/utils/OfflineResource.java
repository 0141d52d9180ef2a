package com.qs10000.jls.yz.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Baidu TTS offline model files of one voice: the constructor copies the text model and the
 * voice's speech model from assets into the app's files dir (baiduTTS/). Models missing from
 * assets are skipped, leaving the engine to its online voice.
 */
public class OfflineResource {

    private static final String TAG = "OfflineResource";
    private static final String VOICE_FEMALE = "F";

    private static final String SAMPLE_DIR_NAME = "baiduTTS";
    private static final String TEXT_MODEL_NAME = "bd_etts_common_speech_m15_mand_eng_high_am-mix_v3.0.0_20170505.dat";
    private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_common_speech_as_mand_eng_high_am_v3.0.0_20170516.dat";

    /**
     * voiceType "F" is the female voice, the only one the app ships; any other value throws.
     */
    public OfflineResource(Context context, String voiceType) throws IOException {
        if (!VOICE_FEMALE.equals(voiceType)) {
            throw new IOException("unknown voice type: " + voiceType);
        }
        File dir = new File(context.getFilesDir(), SAMPLE_DIR_NAME);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        AssetManager assets = context.getApplicationContext().getAssets();
        copyFromAssets(assets, TEXT_MODEL_NAME, new File(dir, TEXT_MODEL_NAME));
        copyFromAssets(assets, SPEECH_FEMALE_MODEL_NAME, new File(dir, SPEECH_FEMALE_MODEL_NAME));
    }

    /**
     * Copies once; an existing file is kept.
     */
    private void copyFromAssets(AssetManager assets, String source, File dest) throws IOException {
        if (dest.exists()) {
            return;
        }
        InputStream is;
        try {
            is = assets.open(source);
        } catch (IOException e) {
            Log.i(TAG, "no offline model in assets: " + source);
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int size;
            while ((size = is.read(buffer)) >= 0) {
                fos.write(buffer, 0, size);
            }
        } catch (IOException e) {
            // A half-written model would be kept as done by the next run.
            dest.delete();
            throw e;
        } finally {
            is.close();
            if (fos != null) {
                fos.close();
            }
        }
    }
}
