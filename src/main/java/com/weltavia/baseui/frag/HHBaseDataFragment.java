package com.weltavia.baseui.frag;

import com.weltavia.baseui.imp.HHLoadViewImp;
import com.weltavia.baseui.manger.HHLoadViewManager;
import com.weltavia.baseui.model.HHLoadState;

/**
 * A fragment that loads its data, like HHBaseDataActivity: initOnCreate() (true means it set its
 * state itself), then LOADING calls onPageLoad(); the view is built at the first SUCCESS.
 */
public abstract class HHBaseDataFragment extends HHBaseFragment implements HHLoadViewImp {
    private HHLoadViewManager mLoadViewManager;
    private boolean mBuilt;

    @Override
    void createPage() {
        mLoadViewManager = new HHLoadViewManager(getActivity(), getBaseContainerLayout(), this);
        if (!initOnCreate()) {
            changeLoadState(HHLoadState.LOADING);
        }
    }

    @Override
    public void changeLoadState(HHLoadState loadState) {
        if (loadState == HHLoadState.SUCCESS && !mBuilt) {
            mBuilt = true;
            super.createPage();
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
}
