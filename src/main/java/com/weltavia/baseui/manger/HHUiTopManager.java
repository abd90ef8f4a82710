package com.weltavia.baseui.manger;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.weltavia.baseui.activity.HHActivity;
import com.weltavia.baseui.imp.HHTopViewManagerImp;
import com.weltavia.baseui.model.HHTopViewInfo;

/**
 * Puts the page's top bar into its top layout: the default bar or the search bar.
 */
public class HHUiTopManager {
    /**
     * App-wide look of the default top bar, set by the application before pages are built.
     */
    public static HHTopViewInfo mTopViewInfo = new HHTopViewInfo();
    private HHActivity mActivity;
    private HHTopViewManagerImp mAvalibleManager;

    public enum TitleMode {
        CENTER
    }

    public enum TopMode {
        DEFAULT, SEARCH
    }

    public HHUiTopManager(HHActivity activity) {
        mActivity = activity;
    }

    /**
     * Replaces the content of the top layout with the bar of the given mode.
     */
    public void showTopView(TopMode mode) {
        if (mode == TopMode.SEARCH) {
            mAvalibleManager = new HHSearchTopViewManager(mActivity);
        } else {
            mAvalibleManager = new HHDefaultTopViewManager(mActivity);
        }
        LinearLayout topLayout = mActivity.getBaseTopLayout();
        topLayout.removeAllViews();
        topLayout.addView(mAvalibleManager.getTopView(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public HHTopViewManagerImp getAvalibleManager() {
        return mAvalibleManager;
    }
}
