/*
 * Click handler bound to one voice URL. The constructor stores the context, the URL and the image
 * view. Every click passes the image view and URL to the MediaPlayerUtils instance obtained with
 * that context.
 */
package com.weltavia.linker.imp;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.weltavia.linker.utils.MediaPlayerUtils;

public class VoicePlayClickListener implements View.OnClickListener {
	private String voiceUrl = "";
	private Context context;
	private ImageView voiceImageView;

	public VoicePlayClickListener(Context context, String voiceUrl, ImageView voiceImageView) {

		this.voiceImageView = voiceImageView;
		this.context = context;
		this.voiceUrl = voiceUrl;
	}

	public void onClick(View v) {

		MediaPlayerUtils.getInstance(context).playVoice(voiceImageView, voiceUrl);
	}
}
