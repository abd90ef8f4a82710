package com.weltavia.baseui.frag;

import com.weltavia.baseui.imp.HHLoadViewImp;
import com.weltavia.baseui.manger.HHLoadViewManager;
import com.weltavia.baseui.model.HHLoadState;

/**
 * A fragment that loads its data: initOnCreate() (true means it set its state itself), then
 * LOADING calls onPageLoad(); the view (initView, initValues, initListeners) is built on the first
 * SUCCESS, so a page may use its loaded data there.
 */
public abstract class HHBaseDataFragment extends HHBaseFragment implements HHLoadViewImp {
    private HHLoadViewManager mLoadViewManager;

    @Override
    void createPage() {
        mLoadViewManager = new HHLoadViewManager(getActivity(), getBaseContainerLayout(), this);
        if (!initOnCreate()) {
            changeLoadState(HHLoadState.LOADING);
        }
    }

    @Override
    public void changeLoadState(HHLoadState loadState) {
        mLoadViewManager.changeLoadState(loadState);
        if (loadState == HHLoadState.SUCCESS && getBaseView() == null) {
            super.createPage();
        }
        if (loadState == HHLoadState.LOADING) {
            onPageLoad();
        }
    }

    @Override
    public HHLoadViewManager getLoadViewManager() {
        return mLoadViewManager;
    }
}
