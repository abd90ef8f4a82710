/*
 * Contract for a page that holds a base view and a frame container, exposes its context and
 * handles handler messages. It builds itself through view, value and listener initialisation
 * hooks.
 */
package com.weltavia.baseui.imp;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

public interface HHPageBaseOper {
	View getBaseView();

	void setBaseView(View baseView);

	FrameLayout getBaseContainerLayout();

	Context getPageContext();
	
	public void processHandlerMsg(Message msg);

	public void addViewToContainer(View view);

	public void initListeners();

	public void initValues();
	
	public View initView();
}
