package com.qs10000.jls.yz.Interface;

/**
 * 语音接收模块回调接口
 */

public interface OnVoiceReceiListener {
    /**
     * text is what the voice receiving module delivered.
     */
    void onReceiInfo(String text);
}
