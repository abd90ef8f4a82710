/*
 * Builds the top bar of a fragment from the same layout and shared styling as the activity bar,
 * but leaves the back view hidden and with no listener. getTopView() inflates the bar once, using
 * the fragment's activity as context, finds the views and calls setDefaultTopInfo(). The getters
 * return null until that first call.
 */
package com.weltavia.baseui.manger;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.imp.HHTopViewManagerImp;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;

/**
 * Top bar of a fragment: the title, the "more" area and a back view that stays hidden until the
 * fragment shows it and gives it a listener.
 */
public class HHFragDefaulTopManager implements HHTopViewManagerImp {
    private Fragment mFragment;
    private View mTopView;
    private TextView mBackTextView;
    private TextView mTitleTextView;
    private LinearLayout mMoreLayout;
    private TextView mMoreTextView;

    public HHFragDefaulTopManager(Fragment fragment) {
        mFragment = fragment;
    }

    @Override
    public View getTopView() {
        if (mTopView == null) {
            // getActivity() must be non-null here, so the fragment has to be attached when the bar
            // is first requested.
            mTopView = View.inflate(mFragment.getActivity(), R.layout.hh_include_top_default, null);
            mBackTextView = HHViewHelper.getViewByID(mTopView, R.id.hh_tv_top_back);
            mTitleTextView = HHViewHelper.getViewByID(mTopView, R.id.hh_tv_top_title);
            mMoreLayout = HHViewHelper.getViewByID(mTopView, R.id.hh_ll_top_more);
            mMoreTextView = HHViewHelper.getViewByID(mTopView, R.id.hh_tv_top_more);
            setDefaultTopInfo();
        }
        return mTopView;
    }

    @Override
    public void setDefaultTopInfo() {
        HHDefaultTopViewManager.applyTopViewInfo(mFragment.getActivity(), mTopView, mBackTextView, mTitleTextView);
        // Hidden after the shared styling is applied. Nothing here shows it again or gives it a
        // listener, so a fragment that wants back does both through getBackTextView().
        mBackTextView.setVisibility(View.GONE);
    }

    public TextView getBackTextView() {
        return mBackTextView;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public LinearLayout getMoreLayout() {
        return mMoreLayout;
    }

    public TextView getMoreTextView() {
        return mMoreTextView;
    }
}
