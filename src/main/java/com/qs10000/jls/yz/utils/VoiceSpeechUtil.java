/*
 * Sets up a speech synthesizer for mixed online and offline synthesis, and speaks text with it.
 * The constructor does all the setup: it registers this object as listener, copies the offline
 * model and license files from assets to a directory on external storage, then passes their paths,
 * the app credentials and the speaker. Next it authenticates, initialises the engine and loads the
 * English models, so speak works as soon as construction ends. Every listener callback is empty,
 * so synthesis events are ignored.
 */
package com.qs10000.jls.yz.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 语音合成
 */
public class VoiceSpeechUtil implements SpeechSynthesizerListener {
    /**
     * Set once by initenv to a directory under external storage and kept afterwards. The model
     * paths given to the engine are built from it.
     */
    private String mSampleDirPath;
    private static final String SAMPLE_DIR_NAME = "baiduTTS";
    private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_common_speech_as_mand_eng_high_am_v3.0.0_20170516.dat";
    private static final String SPEECH_MALE_MODEL_NAME = "bd_etts_common_speech_f7_mand_eng_high_am-mix_v3.0.0_20170512.dat";
    private static final String TEXT_MODEL_NAME = "bd_etts_common_speech_m15_mand_eng_high_am-mix_v3.0.0_20170505.dat";
    private static final String LICENSE_FILE_NAME = "temp_license_2018-03-15";
    private static final String ENGLISH_SPEECH_FEMALE_MODEL_NAME = "bd_etts_common_speech_yyjw_mand_eng_high_am-mix_v3.0.0_20170512.dat";
    private static final String ENGLISH_TEXT_MODEL_NAME = "bd_etts_text.dat";
    private SpeechSynthesizer mSpeechSynthesizer;
    private Context context;
    /**
     * Voice name passed to OfflineResource during setup.
     */
    private String offlineVoice = "F";
    private static final String TAG = "VoiceSpeechUtil";
    // 百度开发者中心注册的支持离线合成的应用的appId
    // appId、appKey、secretKey需要对应同一个应用
    private static final String APP_ID = "YOUR_APP_ID";
    // 百度开发者中心注册的支持离线合成的应用的appKey
    private static final String API_KEY = "YOUR_API_KEY";
    // 百度开发者中心注册的支持离线合成的应用的secretKey
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";


    public VoiceSpeechUtil(Context context){
        this.context = context;
        initTTs();
    }
    private void initTTs() {
        // 获取语音合成对象实例
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        // 设置上下文（activity）
        mSpeechSynthesizer.setContext(context);
        // 设置语音合成状态监听器
        mSpeechSynthesizer.setSpeechSynthesizerListener(this);
        // The returned resource is not kept. Only its construction runs here.
        createOfflineResource(offlineVoice);
        // Sets mSampleDirPath and copies the models there, before their paths are given below.
        initenv();

        // 文本模型文件路径 (离线引擎使用)
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, mSampleDirPath + "/" + TEXT_MODEL_NAME);
        // 声学模型文件路径 (离线引擎使用)
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME);

        // 设置appId，appKey.secretKey
        mSpeechSynthesizer.setAppId(APP_ID);
        mSpeechSynthesizer.setApiKey(API_KEY, SECRET_KEY);
        // 发音人（在线引擎）
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        // 设置Mix模式的合成策略
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE,
                SpeechSynthesizer.MIX_MODE_DEFAULT);

        // The auth result is only logged. initTts below runs whether or not it succeeded.
        AuthInfo authInfo = mSpeechSynthesizer.auth(TtsMode.MIX);

        if (authInfo.isSuccess()) {
            Log.i(TAG, ">>>auth success.");
        } else {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            Log.i(TAG, ">>>auth failed errorMsg: " + errorMsg);
        }
        mSpeechSynthesizer.initTts(TtsMode.MIX);
        // The English models come from the assets subfolder "english/", copied by initenv. The
        // result code is only logged.
        int englishModelResult = mSpeechSynthesizer.loadEnglishModel(mSampleDirPath + "/" + ENGLISH_TEXT_MODEL_NAME, mSampleDirPath + "/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME);
        Log.i(TAG, ">>>loadEnglishModel result: " + englishModelResult);

    }

    /**
     * Returns null if the OfflineResource constructor throws IOException.
     */
    protected OfflineResource createOfflineResource(String voiceName) {
        OfflineResource offlineResource;
        try {
            offlineResource = new OfflineResource(context, voiceName);
        } catch (IOException e) {
            e.printStackTrace();
            offlineResource = null;
        }
        return offlineResource;
    }

    /**
     * Each file is copied with isCover false, so files already present are kept. On a second
     * launch, for example, nothing is copied and existing models are reused.
     */
    private void initenv() {
        if (mSampleDirPath == null) {
            String sdcardPath = Environment.getExternalStorageDirectory().toString();
            mSampleDirPath = sdcardPath + "/" + SAMPLE_DIR_NAME;
        }
        File file = new File(mSampleDirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        copyFromAssetsToSdcard(false, SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME);
        copyFromAssetsToSdcard(false, SPEECH_MALE_MODEL_NAME, mSampleDirPath + "/" + SPEECH_MALE_MODEL_NAME);
        copyFromAssetsToSdcard(false, TEXT_MODEL_NAME, mSampleDirPath + "/" + TEXT_MODEL_NAME);
        copyFromAssetsToSdcard(false, LICENSE_FILE_NAME, mSampleDirPath + "/" + LICENSE_FILE_NAME);
        copyFromAssetsToSdcard(false, "english/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + "/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME);
        copyFromAssetsToSdcard(false, "english/" + ENGLISH_TEXT_MODEL_NAME, mSampleDirPath + "/" + ENGLISH_TEXT_MODEL_NAME);
    }

    /**
     * 将assets中的资源文件拷贝到SD卡中使用
     *
     * @param isCover 是否覆盖已存在的目标文件
     * @param source  assets中的文件名
     * @param dest    目标文件路径
     */
    public void copyFromAssetsToSdcard(boolean isCover, String source, String dest) {
        File file = new File(dest);
        // Equivalent to isCover || !file.exists(): copy when overwriting is asked for or when the
        // target is absent.
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = context.getResources().getAssets().open(source);
                String path = dest;
                fos = new FileOutputStream(path);
                byte[] buffer = new byte[1024];
                int size = 0;
                // read returns -1 at the end of the asset, which ends the loop. A read of 0 writes
                // nothing and the loop continues.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A half-copied file would be kept as done by the next run.
                file.delete();
            } finally {
                // Both streams are closed on success and on failure. A failure to close one does
                // not stop the other from closing.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Needs the setup from the constructor. The text goes straight to the shared synthesizer.
     */
    public void speak(String text) {
        Log.i(TAG, "speak: " + text);
        mSpeechSynthesizer.speak(text);
    }

    /**
     * All listener callbacks are empty, so start, progress, finish and error events have no
     * effect.
     */
    @Override
    public void onSynthesizeStart(String utteranceId) {

    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {

    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {

    }

    @Override
    public void onSpeechStart(String utteranceId) {

    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {

    }

    @Override
    public void onSpeechFinish(String utteranceId) {

    }

    @Override
    public void onError(String utteranceId, SpeechError error) {

    }
}
