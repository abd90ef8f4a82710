package com.weltavia.baseui.frag;

import com.weltavia.baseui.imp.HHLoadViewImp;
import com.weltavia.baseui.manger.HHLoadViewManager;
import com.weltavia.baseui.model.HHLoadState;

/**
 * A fragment that loads its data, like HHBaseDataActivity: initOnCreate() (true means it set its
 * state itself), the view, then LOADING calls onPageLoad().
 */
public abstract class HHBaseDataFragment extends HHBaseFragment implements HHLoadViewImp {
    private HHLoadViewManager mLoadViewManager;

    @Override
    void createPage() {
        mLoadViewManager = new HHLoadViewManager(getActivity(), getBaseContainerLayout(), this);
        boolean stateSet = initOnCreate();
        super.createPage();
        if (!stateSet) {
            changeLoadState(HHLoadState.LOADING);
        }
    }

    @Override
    public void changeLoadState(HHLoadState loadState) {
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
