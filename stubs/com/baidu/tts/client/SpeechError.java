// Stand-in for Baidu TTS's SpeechError (com.baidu.tts.client), a speech engine: an error passed to onError.
package com.baidu.tts.client;

public class SpeechError {
}
