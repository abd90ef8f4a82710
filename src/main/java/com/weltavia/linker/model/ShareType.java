package com.weltavia.linker.model;

/**
 * Each constant is handled in the share managers' switch. SHARE_COPY skips ShareSDK.
 */
public enum ShareType
{
	/**
	 * qq朋友
	 * */
	SHARE_QQ,
	/**
	 * qq空间
	 * */
	SHARE_QQZONE,
	/**
	 * 新浪微博
	 * */
	SHARE_SINA,
	/**
	 * 微信朋友
	 * */
	SHARE_WECHAT,

	/**
	 * 微信朋友圈
	 * */
	SHARE_WECHATMOMENTS,
	/**
	 * 复制连接
	 * */
	SHARE_COPY;
}
