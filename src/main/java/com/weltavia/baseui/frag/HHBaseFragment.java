/*
 * Builds each fragment page once and keeps it across view recreations. onCreateView makes a
 * vertical layout of top bar and weighted container, adds HHFragDefaulTopManager's view to the
 * bar, then calls createPage, which HHBaseDataFragment overrides to put off the build until data
 * loads. Later calls return the same root after removing it from its old parent. setBaseView puts
 * the page view at index 0 of the container.
 */
package com.weltavia.baseui.frag;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.weltavia.baseui.imp.HHPageBaseOper;
import com.weltavia.baseui.imp.HHTopViewManagerImp;
import com.weltavia.baseui.manger.HHFragDefaulTopManager;

/**
 * Root of every fragment page: a top bar (getBaseTopLayout) above a container holding the view
 * of initView(); built once, when the view is first asked for. Its handler hands messages to
 * processHandlerMsg on the UI thread.
 */
public abstract class HHBaseFragment extends Fragment implements HHPageBaseOper {
    /**
     * Cached root view; non-null means the page has been built and onCreateView should reuse it.
     */
    private View mRootView;
    private LinearLayout mBaseTopLayout;
    private FrameLayout mBaseContainerLayout;
    private View mBaseView;
    private HHFragDefaulTopManager mTopManager;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            processHandlerMsg(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The else branch detaches a reused root from its previous parent, because a view that
        // already has a parent cannot be added again when the fragment's view is attached once
        // more.
        if (mRootView == null) {
            LinearLayout root = new LinearLayout(getActivity());
            root.setOrientation(LinearLayout.VERTICAL);
            mBaseTopLayout = new LinearLayout(getActivity());
            mBaseTopLayout.setOrientation(LinearLayout.VERTICAL);
            root.addView(mBaseTopLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mBaseContainerLayout = new FrameLayout(getActivity());
            // Height 0 with weight 1 gives the container all the height left under the top bar.
            root.addView(mBaseContainerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            mRootView = root;
            mTopManager = new HHFragDefaulTopManager(this);
            mBaseTopLayout.addView(mTopManager.getTopView(), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Runs only on the first onCreateView; the top manager and container exist by now,
            // which initView and the load-state manager need.
            createPage();
        } else if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    /**
     * Builds the page: initView, initValues, initListeners.
     */
    void createPage() {
        setBaseView(initView());
        initValues();
        initListeners();
    }

    @Override
    public void onDestroy() {
        // Clears queued messages and delayed runnables so processHandlerMsg does not run after the
        // fragment is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public LinearLayout getBaseTopLayout() {
        return mBaseTopLayout;
    }

    @Override
    public FrameLayout getBaseContainerLayout() {
        return mBaseContainerLayout;
    }

    public HHTopViewManagerImp getAvalibleTopManager() {
        return mTopManager;
    }

    public void setPageTitle(String title) {
        mTopManager.getTitleTextView().setText(title);
    }

    @Override
    public View getBaseView() {
        return mBaseView;
    }

    @Override
    public void setBaseView(View baseView) {
        if (mBaseView != null) {
            mBaseContainerLayout.removeView(mBaseView);
        }
        mBaseView = baseView;
        if (baseView != null) {
            // Index 0 keeps the page view beneath views added later, such as load-state views;
            // MATCH_PARENT makes it fill the container.
            mBaseContainerLayout.addView(baseView, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void addViewToContainer(View view) {
        mBaseContainerLayout.addView(view);
    }

    @Override
    public Context getPageContext() {
        // Null while the fragment is not attached to an activity.
        return getActivity();
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void sendHandlerMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    public void sendHandlerMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }
}
