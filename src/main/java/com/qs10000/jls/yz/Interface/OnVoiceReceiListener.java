package com.qs10000.jls.yz.Interface;

/**
 * 语音接收模块回调接口
 */

public interface OnVoiceReceiListener {
    /**
     * s is the text delivered by the voice receiving module.
     */
    void onReceiInfo(String s);
}
