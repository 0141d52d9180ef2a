// Stand-in for Baidu TTS's TtsMode (com.baidu.tts.client), a speech engine: the engine mode.
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
