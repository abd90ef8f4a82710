/*
 * Displays a recorded voice message as a tappable bubble whose background layout comes from the
 * layoutType XML attribute and whose width grows with the message length. Tapping the bubble first
 * notifies an optional DoWhenPlay callback, then asks the shared MediaPlayerUtils instance to play
 * voiceUrl and animate imageView, with a variant that depends on layoutType. Callers set the URL
 * and the time text after inflation, and only the XML constructor binds the child views.
 */
package com.weltavia.linker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.fragment.DoWhenPlay;
import com.weltavia.linker.utils.CommonUtils;
import com.weltavia.linker.utils.MediaPlayerUtils;
import com.weltavia.linker.utils.WjhDateUtils;

public class VoiceLayout extends LinearLayout implements View.OnClickListener {
    private DoWhenPlay doWhenPlay;


    private TextView voiceTimeTextView;
    private LinearLayout layout;
    /**
     * Empty until setVoiceUrl is called; onClick passes whatever is held here.
     */
    private String voiceUrl = "";
    private ImageView imageView;
    /**
     * Assigned only by the attribute constructor; setVoiceTime and onClick use it for resources
     * and for the player.
     */
    private Context context;
    /**
     * 布局类型：0 右侧绿色背景，1 默认，2 左侧绿色背景
     */
    private int layoutType = 1;

    public VoiceLayout(Context context) {
        super(context);

    }


    /**
     * Only this constructor inflates a child layout and binds layout, imageView and
     * voiceTimeTextView, so the setters and clicks depend on the view being built from XML.
     */
    public VoiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.VoiceLayoutType);
        // Reads the first attribute of the VoiceLayoutType styleable, defaulting to 1 when it is
        // absent.
        layoutType = ta.getInt(0, 1);

        switch (layoutType) {
            case 1:
                LayoutInflater.from(context).inflate(R.layout.include_layout_voice_msg, this, true);
                break;
            case 2:
                LayoutInflater.from(context).inflate(R.layout.include_layout_voice_msg_left_green_bg, this, true);
                break;
            case 0:
                LayoutInflater.from(context).inflate(R.layout.include_layout_voice_msg_right_green_bg, this, true);
                break;
        }
        layout = (LinearLayout) findViewById(R.id.ll_voice_msg);
        imageView = (ImageView) findViewById(R.id.iv_voice);
        voiceTimeTextView = (TextView) findViewById(R.id.tv_minute);
        layout.setOnClickListener(this);
    }

    public VoiceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public void setTextColorl(int color) {
        voiceTimeTextView.setTextColor(color);
    }


    public void setImage(int img) {
        imageView.setImageResource(img);
    }

    public void setDoWhenPlay(DoWhenPlay doWhenPlay) {
        this.doWhenPlay = doWhenPlay;

    }

    public void setVoiceTime(String voiceTime) {
        // The label is formatted from the raw time string, and the same string drives the bubble
        // width below.
        voiceTimeTextView.setText(WjhDateUtils.voiceTime(context, voiceTime));
        // The width in dp comes from the message length and is then converted to pixels; the
        // height keeps wrapping the content.
        int time = CommonUtils.getLayoutWidthByTime(voiceTime);
        LayoutParams param = new LayoutParams(HHDensityUtils.dip2px(context, time), LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(param);
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public void onClick(View view) {
        Log.i("wu", "layoutType==" + layoutType + "doWhenPlay==" + doWhenPlay);
        // The callback runs before playback is requested.
        if (doWhenPlay != null) {
            doWhenPlay.doWhenPlay();
        }
        // Types 2 and 0 pass 0 and 2 respectively to the three-argument playVoice, while type 1
        // uses the two-argument form.
        switch (layoutType) {
            case 1:
                MediaPlayerUtils.getInstance(context).playVoice(imageView, voiceUrl);
                break;
            case 2:
                MediaPlayerUtils.getInstance(context).playVoice(imageView, voiceUrl, 0);
                break;
            case 0:
                MediaPlayerUtils.getInstance(context).playVoice(imageView, voiceUrl, 2);
                break;
        }

    }
}
