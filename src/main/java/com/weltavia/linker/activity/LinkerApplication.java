/*
 * Process-wide setup: multidex is enabled before anything else. onCreate then publishes static
 * references, starts the chat helper and ShareSDK, styles the shared top bar and records
 * first-install preferences.
 */
package com.weltavia.linker.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;

import cn.sharesdk.framework.ShareSDK;

import com.weltavia.baseui.activity.HHApplication;
import com.weltavia.baseui.manger.HHUiTopManager;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.model.HHLoadViewInfo;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.chat.model.DemoHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.utils.UserInfoUtils;

import java.util.Locale;
import java.util.Map;

public class LinkerApplication extends HHApplication{
	private static LinkerApplication instance;
	public static Context applicationContext;
	/**
	 * 使用64k方法数解决
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		applicationContext=this;
		instance = this;
		DemoHelper.getInstance().init(getApplicationContext());
		// Top bar style for every page: title size 18, opaque white text (0xffffffff ARGB), the
		// base_back icon and 10dp padding.
		HHUiTopManager.mTopViewInfo.titleSize=18;
		HHUiTopManager.mTopViewInfo.titleTextColor=0xffffffff;
		HHUiTopManager.mTopViewInfo.backLeftDrawable=R.mipmap.base_back;
		HHUiTopManager.mTopViewInfo.bPad=HHDensityUtils.dip2px(getApplicationContext(), 10);
		// Reset on every launch, so a value left from the previous run does not carry over.
		UserInfoUtils.saveUserInfo(this, "is_caling", "0");
		ShareSDK.initSDK(getApplicationContext());
		String is_first_install = UserInfoUtils.getUserInfo(this, "is_first_install");
		// Runs once: the language flag is stored only while is_first_install is not yet "1", and
		// that flag is then set.
		if(!"1".equals(is_first_install)){//首次安装
			UserInfoUtils.saveUserInfo(this,"is_chinese",isEn()?"0":"1");
			UserInfoUtils.saveUserInfo(this,"is_first_install","1");
		}
	}
	@Override
	protected int getAppAcentColor() {
		return getResources().getColor(R.color.common_green);
	}
	@Override
	protected Map<HHLoadState, HHLoadViewInfo> getLoadViewInfo() {
		return null;
	}
	
	public static LinkerApplication getInstance() {
		return instance;
	}
	private boolean isEn() {
		Configuration config = getResources().getConfiguration();
		Locale locale = config.locale;
		String language = locale.getLanguage();
		// Language "en" ends with en and stores is_chinese as "0"; "zh" does not and stores "1".
		if (language.endsWith("en")){
			return true;
		}else
			return false;

	}
	
}
