// Stand-in for Baidu TTS's AuthInfo (com.baidu.tts.auth), a speech engine: the result of auth(TtsMode).
package com.baidu.tts.auth;

public class AuthInfo {

    private final TtsError ttsError;

    /** ttsError null means authorized. */
    public AuthInfo(TtsError ttsError) {
        this.ttsError = ttsError;
    }

    public boolean isSuccess() {
        return ttsError == null;
    }

    public TtsError getTtsError() {
        return ttsError;
    }
}
