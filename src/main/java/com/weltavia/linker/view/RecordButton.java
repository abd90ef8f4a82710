/*
 * Implements a hold-to-record voice button. When a logged-in user presses it, a MediaRecorder
 * writes AMR-NB audio to a timestamped file in the voice cache directory, and a centered indicator
 * dialog appears. While the finger moves, the dialog switches between its recording and cancel
 * layouts depending on vertical position; on release the take is either handed to
 * OnFinishedRecordListener with its duration or deleted. Meanwhile ObtainDecibelThread samples the
 * recorder's amplitude every 200 ms and posts an icon index to ShowVolumeHandler, which swaps the
 * microphone image on the looper thread. The recorder is shared between the UI thread and that
 * sampler, so both touch it only under a lock on the button.
 */
package com.weltavia.linker.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.LoginTipActivity;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.utils.UserInfoUtils;

import java.io.File;

/**
 * 自定义带语音录制的按钮控件
 */
public class RecordButton extends LinearLayout {

    private static final int MIN_INTERVAL_TIME = 800;// 最小录音时间，单位毫秒
    public static final int MAX_TIME = 60;// 最长录制时间，单位秒

    /**
     * Wall-clock time of ACTION_DOWN; finishRecord subtracts it from the release time to get the
     * take's length.
     */
    private long startTime;

    /**
     * Non-null only between a successful startRecording and stopRecording; the sampler thread
     * polls it, so its reads and its final release happen under synchronized(this).
     */
    private MediaRecorder recorder;

    private Dialog recordIndicator;
    private OnFinishedRecordListener finishedListener;
    private Handler volumeHandler;

    private LinearLayout rcdLayout;
    private LinearLayout cancelLayout;

    /**
     * Microphone frames indexed by the message what value from ObtainDecibelThread, from 0
     * (quietest) to 4 (loudest).
     */
    private static int[] res = {R.mipmap.im_mic_1, R.mipmap.im_mic_2,
            R.mipmap.im_mic_3, R.mipmap.im_mic_4, R.mipmap.im_mic_5};

    private static ImageView voiceImageView;
    private static View view;
    /**
     * Path of the current take; startRecording overwrites whatever setSavePath stored, and
     * finishRecord and cancelRecord delete this file when a take is discarded.
     */
    private String mFileName = null;
    private TextView mTextView;
    private ObtainDecibelThread thread;
    private int top = 0;
    /**
     * isOver compares the touch y against this; nothing here changes it from 0, so it marks the
     * button's top edge.
     */
    private int bottom = 0;

    /**
     * Any dismissal of the indicator, including those from finishRecord and cancelRecord, stops
     * the recorder through this listener; stopRecording's null checks make a repeated call do
     * nothing beyond logging.
     */
    private DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            stopRecording();
        }
    };

    public RecordButton(Context context) {
        super(context);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setSavePath(String path) {
        mFileName = path;
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        finishedListener = listener;
    }

    private void init() {
        // The cache directory has to exist before MediaRecorder can write a file into it.
        File file = new File(ConstantParam.VOICE_CACHE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int h = dm.heightPixels;// 屏幕高度
        // Created on the thread constructing the view, so the no-argument Handler binds to that
        // thread's looper and the sampler's messages are handled there.
        volumeHandler = new ShowVolumeHandler();
        mTextView = new TextView(getContext());
        mTextView.setTextColor(getResources().getColor(R.color.white));
        mTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.voice_comm, 0,
                0, 0);
        mTextView.setCompoundDrawablePadding(HHDensityUtils.dip2px(getContext(), 5));
        setGravity(Gravity.CENTER);
        addView(mTextView);

        // The indicator dialog is built once and reused for every take; afterwards only show and
        // dismiss are called on it.
        recordIndicator = new Dialog(getContext(), R.style.like_toast_dialog_style);
        view = View.inflate(getContext(), R.layout.im_voice_recording, null);
        voiceImageView = (ImageView) view.findViewById(R.id.img_voice_size);
        rcdLayout = (LinearLayout) view.findViewById(R.id.layout_rcd);
        cancelLayout = (LinearLayout) view.findViewById(R.id.layout_cancel);
        voiceImageView.setImageResource(R.mipmap.im_mic_3);
        recordIndicator.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        recordIndicator.setOnDismissListener(onDismiss);
        WindowManager.LayoutParams lp = recordIndicator.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (UserInfoUtils.isLogin(getContext())) {
                    initDialogAndStartRecord();
                } else {
                    // Logged-out users get the login prompt instead, and the rest of the gesture
                    // finds no recorder to stop or report.
                    Intent intent = new Intent(getContext(), LoginTipActivity.class);
                    getContext().startActivity(intent);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The visible cancel layout is the only record of whether the finger was last
                // above the button, so it decides between discarding and keeping the take.
                if (cancelLayout.getVisibility() == VISIBLE) {
                    cancelRecord();
                } else {
                    finishRecord();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isOver(event)) {
                    // Layouts are swapped only when the wanted one is hidden, so most move events
                    // change nothing.
                    if (rcdLayout.getVisibility() == GONE) {
                        rcdLayout.setVisibility(VISIBLE);
                        cancelLayout.setVisibility(GONE);
                    }
                } else {
                    if (cancelLayout.getVisibility() == GONE) {
                        rcdLayout.setVisibility(GONE);
                        cancelLayout.setVisibility(VISIBLE);
                    }
                }
                Log.i(
                        "chh",
                        "x==" + event.getRawX() + "===y=="
                                + event.getRawY());
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelRecord();
                break;
        }
        // Returning true for every action keeps the whole gesture on this view, so MOVE, UP and
        // CANCEL arrive after DOWN.
        return true;
    }

    private boolean isOver(MotionEvent event) {

        // getY is relative to this view, so with bottom at 0 a finger slid above the button's top
        // edge gives a negative value, returns false, and shows the cancel layout.
        float rawY = event.getY();
        boolean flag = true;
        if (rawY < bottom) {
            flag = false;
        }
        return flag;
    }

    private void initDialogAndStartRecord() {
        startTime = System.currentTimeMillis();
        startRecording();
        recordIndicator.show();
    }

    public void setText(int id) {
        mTextView.setText(id);
    }

    public void setTextSize(int size) {
        mTextView.setTextSize(size);
    }

    public void noDrawable() {
        mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void settextColor(int color) {
        mTextView.setTextColor(color);
    }

    private void finishRecord() {
        // The dialog is hidden whether or not recording started; recorder is null here when
        // startRecording failed or the user was not logged in.
        recordIndicator.dismiss();
        if (recorder != null) {
            long intervalTime = System.currentTimeMillis() - startTime;
            stopRecording();
            // Example: a release 600 ms after DOWN is under 800, so the file is deleted, a
            // too-short toast is shown and the listener is never called.
            if (intervalTime < MIN_INTERVAL_TIME) {
                HHTipUtils.getInstance().showToast(getContext(), R.string.time_to_short);
                File file = new File(mFileName);
                file.delete();
                return;
            }
            if (finishedListener != null) {
                // Whole seconds, truncated: 1999 ms gives 1, and 800 to 999 ms gives 0, which is
                // reported as 1.
                int time = (int) (intervalTime / 1000);
                finishedListener.onFinishedRecord(mFileName, time == 0 ? 1 : time);
            }
        }
    }

    private void cancelRecord() {
        stopRecording();
        recordIndicator.dismiss();
        HHTipUtils.getInstance().showToast(getContext(), R.string.calcel_record);
        // Null only when startRecording has never set a name and setSavePath was not called.
        if (mFileName != null) {
            File file = new File(mFileName);
            file.delete();
        }
    }

    public interface OnFinishedRecordListener {
        public void onFinishedRecord(String audioPath, int recordTime);
    }

    private void startRecording() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // Naming by current millis gives each take its own file, so a take already handed to the
        // listener is not overwritten by the next one.
        mFileName = ConstantParam.VOICE_CACHE_DIR + System.currentTimeMillis() + ".amr";
        recorder.setOutputFile(mFileName);
        try {
            recorder.prepare();
            recorder.start();
            // The sampler starts only after start() succeeds, so it never polls an unstarted
            // recorder.
            thread = new ObtainDecibelThread();
            thread.start();
        } catch (Exception e) {
            // Any prepare or start failure releases and nulls the recorder, so finishRecord later
            // treats the gesture as having no recording.
            recorder.release();
            recorder = null;
            HHTipUtils.getInstance().showToast(getContext(), R.string.no_jurisdiction_to_record);
        }
    }

    private void stopRecording() {
        // The sampler is told to exit before the recorder goes away; it also rechecks running and
        // recorder inside the same lock, so it cannot call getMaxAmplitude on a released recorder.
        if (thread != null) {
            thread.exit();
            thread = null;
        }
        Log.i("99", "time11==" + System.currentTimeMillis());
        synchronized (this) {
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    // stop() throws when no valid audio has been captured yet.
                    Log.w("99", "stop failed", e);
                } finally {
                    // release runs in finally, so the recorder is freed and nulled even when stop
                    // throws.
                    recorder.release();
                    recorder = null;
                }
            }
        }
    }

    /**
     * Reads the static voiceImageView set in init, mapping msg.what from 0 to 4 onto the frames in
     * res.
     */
    static class ShowVolumeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            voiceImageView.setImageResource(res[msg.what]);
        }
    }

    private class ObtainDecibelThread extends Thread {

        /**
         * volatile so that exit(), called from stopRecording, is seen by the loop without locking.
         */
        private volatile boolean running = true;

        public void exit() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    // Samples every 200 ms; an interrupt is only printed and the loop carries on.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int amplitude;
                synchronized (RecordButton.this) {
                    if (recorder == null || !running) {
                        break;
                    }
                    // getMaxAmplitude returns the peak since the previous call, so each sample
                    // covers roughly the last interval; a 0 peak is skipped and leaves the icon
                    // unchanged.
                    amplitude = recorder.getMaxAmplitude();
                }
                if (amplitude != 0) {
                    // 10·log10 of the raw peak: 1000 gives 30 and posts 2; the largest 16-bit
                    // peak, 32767, gives 45 and posts 4; a peak of 30 gives 14 and posts 0.
                    int db = (int) (10 * Math.log(amplitude) / Math.log(10));
                    if (db < 16) {
                        volumeHandler.sendEmptyMessage(0);
                    } else if (db < 26) {
                        volumeHandler.sendEmptyMessage(1);
                    } else if (db < 32) {
                        volumeHandler.sendEmptyMessage(2);
                    } else if (db < 38) {
                        volumeHandler.sendEmptyMessage(3);
                    } else {
                        volumeHandler.sendEmptyMessage(4);
                    }

                }
            }
        }
    }
}
