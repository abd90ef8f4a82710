/*
 * Static view helpers: widths and icons for voice messages, a colored status label, and hiding the
 * soft keyboard when the user touches anything other than an EditText. The voice helpers ask
 * MediaPlayerUtils whether a URL is the one playing, and register the animated ImageView with it.
 */
package com.weltavia.linker.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavia.linker.R;
import com.weltavia.linker.view.VoiceLayout;

public class CommonUtils {
	/**
	 * 根据语音的时间，获取语音的控件的宽度；
	 *
	 * @param voiceTime
	 * @return
	 */
	public static int getLayoutWidthByTime(String voiceTime) {

		int second = WjhTypeChangeUtils.getInt(voiceTime, 0);
		int width = 80;
		// Buckets by seconds: under 5 gives 80, 5–9 gives 100, 10–29 gives 120, 30–59 gives 140,
		// 60–149 gives 160, and 150 or more gives 180. For example, "45" yields 140.
		if (second < 5) {
			width = 80;
		} else if (second >= 5 && second < 10) {
			width = 100;
		} else if (second >= 10 && second < 30) {
			width = 120;
		} else if (second >= 30 && second < 60) {
			width = 140;
		} else if (second >= 60 && second < 150) {
			width = 160;
		} else if (second >= 150) {
			width = 180;
		}
		return width;
	}

	public static void setTeacherStatus(TextView text, String online) {
		// 1在线 2忙碌 0离线
		if ("0".equals(online)) {
			text.setText(R.string.statu_offline);
			text.setTextColor(Color.parseColor("#BDBDBD"));

		} else if ("1".equals(online)) {
			text.setText(R.string.statu_online);
			text.setTextColor(Color.parseColor("#57AD68"));

		} else if ("2".equals(online)) {
			text.setText(R.string.statu_busy);
			text.setTextColor(Color.parseColor("#EB6374"));
		}
	}

	/** 设置语音的信息 */
	public static void setVoiceInfo(Context context, VoiceLayout voice, String voiceUrl, String voiceTime, int where) {

		Log.i("wu", "voiceUrl==" + voiceUrl);
		voice.setVoiceTime(voiceTime);
		voice.setVoiceUrl(voiceUrl);
		// The layout's own ImageView gets the same playing or idle icon as in the overload below.
		setVoiceInfo(context, voice.getImageView(), voiceUrl, where);

	}

	public static void setVoiceInfo(Context context, ImageView voiceIV, String voiceUrl, int where) {
		// where picks the icon set: 0 and 1 are left-side sets, 2 is the right-side set. Any other
		// value keeps the current drawable.
		if (MediaPlayerUtils.getInstance(context).urlIsPlaying(voiceUrl)) {// 该语音正在播放
			switch (where) {
			case 0:// 如果是左边图片

				voiceIV.setImageResource(R.drawable.anim_voice_white_left);
				break;

			case 1:// 如果是左边图片
				voiceIV.setImageResource(R.drawable.anim_voice_gray_left);
				break;

			case 2:// 如果是右边图片
				voiceIV.setImageResource(R.drawable.anim_voice_white_right);
				break;

			default:
				break;
			}
			MediaPlayerUtils.getInstance(context).setPlayingImageView(voiceIV);
			// The cast expects the drawable just set to be an animation. An unmatched where leaves
			// in place whatever drawable was there before.
			AnimationDrawable animation = (AnimationDrawable) voiceIV.getDrawable();
			animation.start();
		} else {

			switch (where) {
			case 0:// 如果是左边图片

				// The idle state shows a static frame of the same icon set.
				voiceIV.setImageResource(R.drawable.voice_white_left_3);
				break;

			case 1:// 如果是左边图片
				voiceIV.setImageResource(R.drawable.voice_gray_left_3);
				break;

			case 2:// 如果是右边图片
				voiceIV.setImageResource(R.drawable.voice_white_right_3);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 该方法可以统一将该页面上的对象监听，当用户点击其他空间时，自动隐藏键盘;
	 * 
	 * @param view
	 */
	public static void setUpUI(View view, final Activity activity) {
		// EditText views get no listener, so touching an input field does not hide the keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(activity);
					// Returning false lets the touch continue to the view's normal handling.
					return false;
				}
			});
		}

		if (view instanceof ViewGroup) {

			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setUpUI(innerView, activity);
			}
		}
	}

	public static void hideSoftKeyboard(Activity activity) {
		// When no view has focus, getCurrentFocus returns null. The resulting exception is caught
		// and the call does nothing.
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {

		}
	}
}
