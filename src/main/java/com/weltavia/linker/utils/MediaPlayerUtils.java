/*
 * Plays one voice clip at a time from a local cache and animates the tapped ImageView while the
 * clip plays. playVoice stops any earlier clip and sets an animated drawable chosen by animType.
 * It then either plays the cached file at once or downloads it on a worker thread, after which the
 * handler calls playVoice again with the stored view, url and type. stopVoice restores the static
 * icon, stops the animation and releases the player, so the next play builds a new MediaPlayer.
 */
package com.weltavia.linker.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.weltavia.baseui.utils.HHDownLoadHelper;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;

import java.io.File;

public class MediaPlayerUtils {

    private static MediaPlayerUtils instance = null;

    private MediaPlayer player = null;

    /**
     * 上个播放音乐的控件
     */
    private ImageView lastPlayImageView = null;

    private AnimationDrawable animationDrawable;

    /**
     * Set only by the first getInstance call, and later contexts are ignored.
     */
    private static Context context;

    /**
     * 播放的音乐地址
     */
    private String voiceUrl = "";

    /**
     * Non-empty from the moment playback or its download starts until stopVoice clears it, and
     * urlIsPlaying reads it.
     */
    private String playingVoiceUrl = "";
    /**
     * 音乐控件播放动画类型
     */
    private int animType = 1;


    private MediaPlayerUtils() {
    }

    public static MediaPlayerUtils getInstance(Context context) {
        if (instance == null) {
            MediaPlayerUtils.context = context;
            instance = new MediaPlayerUtils();
        }
        return instance;
    }

    public void playVoice(ImageView imageView, String voiceUrl) {
        playVoice(imageView, voiceUrl, 1);
    }

    /**
     * 播放声音
     *
     * @param imageView 播放的时候控件图片变化
     * @param voiceUrl  播放的url
     * @param animType  不同气泡的播放类型 0:接收方在左侧白色背景 1:接收方在左侧灰色背景 2:发送方在右侧
     */
    public void playVoice(ImageView imageView, String voiceUrl, int animType) {
        // The current clip is stopped in every case except when no url was stored before and the
        // new url differs. So replaying the same url restarts it, and the handler's replay after a
        // download resets the view first.
        if (!TextUtils.isEmpty(this.voiceUrl) && !voiceUrl.equals(this.voiceUrl) || voiceUrl.equals(this.voiceUrl)) {
            stopVoice();
        }
        lastPlayImageView = imageView;
        this.voiceUrl = voiceUrl;
        this.animType = animType;
        if (TextUtils.isEmpty(voiceUrl)) {
            HHTipUtils.getInstance().showToast(context, R.string.hint_no_path);
        } else {
            //初始化播放器
            if (player == null) {
                player = new MediaPlayer();
            }
            playingVoiceUrl = voiceUrl;
            this.animType = animType;
            switch (animType) {
                case 0:
                    lastPlayImageView.setImageResource(R.drawable.anim_voice_white_left);
                    break;
                case 1:
                    lastPlayImageView.setImageResource(R.drawable.anim_voice_gray_left);
                    break;
                case 2:
                    lastPlayImageView.setImageResource(R.drawable.anim_voice_white_right);
                    break;
                default:
                    lastPlayImageView.setImageResource(R.drawable.anim_voice_white_left);
                    break;
            }
            animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.start();
            // The cache file name is the last '/'-separated segment, so a url ending in a/b/c.amr
            // maps to VOICE_CACHE_DIR plus c.amr, and urls with the same final segment share one
            // cache file.
            String[] paths = voiceUrl.split("/");
            String voicePath = ConstantParam.VOICE_CACHE_DIR + paths[paths.length - 1];
            File file = new File(voicePath);
            if (!file.exists()) {
                // Returns at once, and the view keeps animating while the download runs.
                loadVoice(voiceUrl, voicePath);
            } else {
                try {
                    player.setDataSource(voicePath);
                    player.prepare();
                    player.start();
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopVoice();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    stopVoice();
                }

            }

        }
    }

    /**
     * 停止播放音频
     */
    public void stopVoice() {
        // Does nothing while no view has been recorded, even if a player exists.
        if (lastPlayImageView != null) {
            switch (animType) {
                case 0:
                    lastPlayImageView.setImageResource(R.drawable.voice_white_left_3);
                    break;
                case 1:
                    lastPlayImageView.setImageResource(R.drawable.voice_gray_left_3);
                    break;
                case 2:
                    lastPlayImageView.setImageResource(R.drawable.voice_white_right_3);
                    break;
                default:
                    lastPlayImageView.setImageResource(R.drawable.voice_white_left_3);
                    break;
            }
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
            if (player != null) {
                // Release and null so the next playVoice creates a fresh MediaPlayer before
                // setDataSource.
                player.stop();
                player.release();
                player = null;
            }
            playingVoiceUrl = "";
        }
    }

    /**
     * 下载音频文件
     *
     * @param url   文件路径
     * @param voicePath 下载存储路径
     */
    private void loadVoice(final String url, final String voicePath) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, and only the boolean result crosses to the handler.
                boolean flag = HHDownLoadHelper.download(url, voicePath);
                Message msg = handler.obtainMessage();
                msg.obj = flag;
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * The no-argument Handler is bound to the looper of the thread that creates the singleton, so
     * the replay and the toast run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if ((boolean) msg.obj) {
                // Uses the fields as they are when the message arrives, so a playVoice call made
                // during the download changes which view and url are replayed.
                playVoice(lastPlayImageView, voiceUrl, animType);
            } else {
                HHTipUtils.getInstance().showToast(context, R.string.dowm_fail);
            }
        }
    };

    /**
     * 该音频是不是正在播放
     *
     * @param voiceUrl voiceUrl
     */
    public boolean urlIsPlaying(String voiceUrl) {
        // An empty playingVoiceUrl means nothing is playing, so the result is false for every url
        // then.
        return !TextUtils.isEmpty(playingVoiceUrl) && voiceUrl.equals(playingVoiceUrl);
    }


    /**
     * 保存音频的控件
     *
     * @param imageView imageView
     */
    public void setPlayingImageView(ImageView imageView) {
        lastPlayImageView = imageView;
    }


}
