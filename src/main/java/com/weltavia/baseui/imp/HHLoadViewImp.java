/*
 * Contract for pages that change load state, load their content, say whether to initialise on
 * creation and expose a load-view manager.
 */
package com.weltavia.baseui.imp;

import com.weltavia.baseui.manger.HHLoadViewManager;
import com.weltavia.baseui.model.HHLoadState;

public interface HHLoadViewImp {

	public void changeLoadState(HHLoadState loadState);
	
	public void onPageLoad();
	
	public boolean initOnCreate();
	
	public HHLoadViewManager getLoadViewManager();
	
}
