// Stand-in for Baidu TTS's SpeechSynthesizer (com.baidu.tts.client), a speech engine: plain stand-in. No sound;
// speak logs the text under tag "SpeechSynthesizer" and reports synthesize and speech start/finish to the
// listener on the main thread.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.auth.TtsError;

import java.io.File;

public class SpeechSynthesizer {

    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_SPEAKER = "spd_speaker";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";

    private static final String TAG = "SpeechSynthesizer";
    private static final SpeechSynthesizer INSTANCE = new SpeechSynthesizer();

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private String secretKey;
    private boolean initialized;
    private int utterances;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setParam(String key, String value) {
        Log.d(TAG, "param " + key + "=" + value);
        return 0;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }

    /** Authorized once an app id, api key and secret key are set. */
    public AuthInfo auth(TtsMode mode) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(secretKey)) {
            return new AuthInfo(new TtsError("appId, apiKey or secretKey not set"));
        }
        return new AuthInfo(null);
    }

    /** 0 once a context is set. */
    public int initTts(TtsMode mode) {
        initialized = context != null;
        return initialized ? 0 : -1;
    }

    /** 0 when both model files exist, else -1. */
    public int loadEnglishModel(String textModelFile, String speechModelFile) {
        return new File(textModelFile).isFile() && new File(speechModelFile).isFile() ? 0 : -1;
    }

    /** 0 when queued; -1 before initTts or for empty text. */
    public int speak(final String text) {
        if (!initialized || TextUtils.isEmpty(text)) {
            return -1;
        }
        final String utteranceId = String.valueOf(utterances++);
        final SpeechSynthesizerListener l = listener;
        Log.i(TAG, "speak " + utteranceId + ": " + text);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onSynthesizeStart(utteranceId);
                    l.onSynthesizeFinish(utteranceId);
                    l.onSpeechStart(utteranceId);
                    l.onSpeechFinish(utteranceId);
                }
            }
        });
        return 0;
    }
}
