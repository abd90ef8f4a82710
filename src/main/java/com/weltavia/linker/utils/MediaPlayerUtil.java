/*
 * Takes and releases transient audio focus on the music stream through the system AudioManager.
 * startMediaPlayer requests focus and stopMediaPlayer gives it up, and both pass the shared
 * listener, which also gives focus up when it is lost for good.
 */
package com.weltavia.linker.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 多媒体播放工具类
 */
public class MediaPlayerUtil {

    private AudioManager am;
    private Context mContext;
    private int mId;

    /**
     * Only a permanent loss releases focus, and transient losses are ignored.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                am.abandonAudioFocus(afChangeListener);
            }
        }
    };
    private MediaPlayer mediaPlayer;


    public MediaPlayerUtil(Context ct) {
        mContext = ct;
        am = (AudioManager) ct.getSystemService(Context.AUDIO_SERVICE);
    }

    public void startMediaPlayer() {
        am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public void stopMediaPlayer() {
        am.abandonAudioFocus(afChangeListener);
    }
}
