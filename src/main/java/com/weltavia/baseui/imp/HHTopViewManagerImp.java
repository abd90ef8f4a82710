/*
 * Supplies a page's top view and fills it with default information.
 */
package com.weltavia.baseui.imp;

import android.view.View;

public interface HHTopViewManagerImp {
	
	/**
	 * 获得顶部view
	 */
	View getTopView();
	
	/**
	 * 设置顶部view的默认信息
	 */
	void setDefaultTopInfo();
	
}
