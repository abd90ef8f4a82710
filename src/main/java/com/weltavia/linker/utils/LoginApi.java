/*
 * Runs a third-party sign-in through ShareSDK and reports the outcome on the main thread. login
 * looks up the platform set by setPlatform, clears any valid authorization, registers a listener
 * and asks for the user's profile; the listener forwards only user-info results as messages to a
 * main-looper Handler. handleMessage then shows a toast on cancel or error, or passes the platform
 * to the OnLoginListener on success.
 */
package com.weltavia.linker.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.imp.OnLoginListener;

import java.util.HashMap;

public class LoginApi implements Handler.Callback {

	private final static int MSG_AUTH_CANCEL = 1;
	private final static int MSG_AUTH_ERROR = 2;
	private final static int MSG_AUTH_COMPLETE = 3;

	private String platform;
	private OnLoginListener loginListener;
	private Handler handler;
	private Context context;

	public LoginApi() {
		// The Handler uses the main looper with this object as callback, so ShareSDK callbacks
		// from any thread reach handleMessage on the main thread.
		handler = new Handler(Looper.getMainLooper(), this);
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setOnLoginListener(OnLoginListener login) {
		this.loginListener = login;

	}

	public void login(Context context) {
		// The application context is kept because toasts are shown later from handleMessage.
		this.context = context.getApplicationContext();
		// With no platform set, or one for which getPlatform returns null, login does nothing and
		// no callback follows.
		if (platform != null) {
			Log.i("cyb", "plat  platform==" + platform + "name==" + Wechat.NAME);
			Platform plat = ShareSDK.getPlatform(platform);
			Log.i("cyb", "plat==" + plat);
			if (plat != null) {
				Log.i("cyb", "plat==" + plat + "plat.isAuthValid()==" + plat.isAuthValid());
				// An already valid authorization is removed, so a fresh one starts each time.
				if (plat.isAuthValid()) {
					plat.removeAccount(true);
				}
				plat.SSOSetting(false);
				plat.setPlatformActionListener(new PlatformActionListener() {

					public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
						// Results for any other action are ignored and reach neither the Handler
						// nor the listener.
						if (action == Platform.ACTION_USER_INFOR) {
							Message msg = new Message();
							msg.what = MSG_AUTH_COMPLETE;
							msg.arg2 = action;
							msg.obj = plat;
							handler.sendMessage(msg);
						}
					}

					public void onError(Platform plat, int action, Throwable t) {
						if (action == Platform.ACTION_USER_INFOR) {
							Message msg = new Message();
							msg.what = MSG_AUTH_ERROR;
							msg.arg2 = action;
							msg.obj = t;
							handler.sendMessage(msg);
						}
						// The stack trace is printed for every action, forwarded or not.
						t.printStackTrace();
					}

					public void onCancel(Platform plat, int action) {
						if (action == Platform.ACTION_USER_INFOR) {
							Message msg = new Message();
							msg.what = MSG_AUTH_CANCEL;
							msg.arg2 = action;
							msg.obj = plat;
							handler.sendMessage(msg);
						}
					}
				});
				// 开始授权
				plat.showUser(null);
			}

		}
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_AUTH_CANCEL:
			HHTipUtils.getInstance().showToast(context, R.string.cancel);
			break;
		case MSG_AUTH_ERROR:
			Throwable t = (Throwable) msg.obj;
			String text = "caught error: " + t.getMessage();
			HHTipUtils.getInstance().showToast(context, text);
			t.printStackTrace();
			break;
		case MSG_AUTH_COMPLETE:
			Platform platform = (Platform) msg.obj;
			if (loginListener != null)
				loginListener.onLogin(platform.getName(), platform);
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this one.
		return false;
	}

}
