/*
 * Callback contract with two boolean-returning hooks: one for login with an account and a ShareSDK
 * platform, one for registration with user info.
 */
package com.weltavia.linker.imp;

import cn.sharesdk.framework.Platform;

import com.weltavia.linker.model.UserInfo;

public interface OnLoginListener {

	boolean onLogin(String account, Platform plat);

	boolean onRegister(UserInfo info);
}
