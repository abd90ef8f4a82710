package com.weltavia.baseui.activity;

import android.os.Bundle;
import android.view.View;

import com.weltavia.baseui.imp.HHLoadViewImp;
import com.weltavia.baseui.manger.HHLoadViewManager;
import com.weltavia.baseui.model.HHLoadState;

/**
 * A page that loads its data: initOnCreate() runs first (true means it set its state itself),
 * then LOADING calls onPageLoad(); the page ends the load with changeLoadState(SUCCESS, NODATA
 * or FAILED). The view (initView, initValues, initListeners) is built at the first SUCCESS, so
 * it can use the loaded data.
 */
public abstract class HHBaseDataActivity extends HHActivity implements HHLoadViewImp {
    private HHLoadViewManager mLoadViewManager;
    private boolean mBuilt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadViewManager = new HHLoadViewManager(this, getBaseContainerLayout(), this);
        if (!initOnCreate()) {
            changeLoadState(HHLoadState.LOADING);
        }
    }

    /**
     * Shows the view of the state; LOADING (re)loads the page through onPageLoad().
     */
    @Override
    public void changeLoadState(HHLoadState loadState) {
        if (loadState == HHLoadState.SUCCESS && !mBuilt) {
            mBuilt = true;
            setBaseView(initView());
            initValues();
            initListeners();
        }
        mLoadViewManager.changeLoadState(loadState);
        if (loadState == HHLoadState.LOADING) {
            onPageLoad();
        }
    }

    @Override
    public HHLoadViewManager getLoadViewManager() {
        return mLoadViewManager;
    }

    /**
     * The root view of the window (parent for popup windows).
     */
    public View getBaseParentLayout() {
        return getWindow().getDecorView();
    }
}
