/*
 * Builds and styles the standard top bar of an activity page. getTopView() inflates the bar once,
 * looks up its back, title and more views, makes back close the activity, and styles everything
 * through applyTopViewInfo(). That method reads the shared HHUiTopManager.mTopViewInfo and is also
 * used by HHFragDefaulTopManager. The getters and setOnBackClickListener() work on views that
 * exist only after getTopView() has run.
 */
package com.weltavia.baseui.manger;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHApplication;
import com.weltavia.baseui.imp.HHTopViewManagerImp;
import com.weltavia.baseui.model.HHTopViewInfo;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;

/**
 * Default top bar of a page: back (closes the page), the title and the "more" area on the right.
 */
public class HHDefaultTopViewManager implements HHTopViewManagerImp {
    private Activity mActivity;
    private View mTopView;
    private TextView mBackTextView;
    private TextView mTitleTextView;
    private LinearLayout mMoreLayout;
    private TextView mMoreTextView;

    public HHDefaultTopViewManager(Activity activity) {
        mActivity = activity;
    }

    @Override
    public View getTopView() {
        // The bar is inflated lazily on the first call; later calls return the same bar, so the
        // lookups, the back listener and the styling happen once per manager.
        if (mTopView == null) {
            mTopView = View.inflate(mActivity, R.layout.hh_include_top_default, null);
            mBackTextView = HHViewHelper.getViewByID(mTopView, R.id.hh_tv_top_back);
            mTitleTextView = HHViewHelper.getViewByID(mTopView, R.id.hh_tv_top_title);
            mMoreLayout = HHViewHelper.getViewByID(mTopView, R.id.hh_ll_top_more);
            mMoreTextView = HHViewHelper.getViewByID(mTopView, R.id.hh_tv_top_more);
            mBackTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
            // Styling has to come after the lookups, because applyTopViewInfo() writes straight to
            // the back and title views.
            setDefaultTopInfo();
        }
        return mTopView;
    }

    /**
     * Applies the app-wide look (HHUiTopManager.mTopViewInfo) and the app's main colour.
     */
    @Override
    public void setDefaultTopInfo() {
        applyTopViewInfo(mActivity, mTopView, mBackTextView, mTitleTextView);
    }

    /**
     * Shared with HHFragDefaulTopManager; all four arguments must be non-null, so it can only run
     * after a bar has been inflated and its views found.
     */
    static void applyTopViewInfo(Activity activity, View topView, TextView back, TextView title) {
        HHTopViewInfo info = HHUiTopManager.mTopViewInfo;
        // The bar takes the app's main colour only when the application is an HHApplication;
        // otherwise the layout's own background stays.
        if (activity.getApplication() instanceof HHApplication) {
            topView.setBackgroundColor(((HHApplication) activity.getApplication()).getHHApplicationInfo().getMainColor());
        }
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, info.titleSize);
        title.setTextColor(info.titleTextColor);
        back.setTextColor(info.titleTextColor);
        // A 0 in backLeftDrawable leaves the back text with no icon on its left.
        back.setCompoundDrawablesWithIntrinsicBounds(info.backLeftDrawable, 0, 0, 0);
        // A 0 in backDrawable keeps the back view's background from the layout.
        if (info.backDrawable != 0) {
            back.setBackgroundResource(info.backDrawable);
        }
        // bPad goes to setPadding, so it is in pixels and is applied equally on all four sides.
        back.setPadding(info.bPad, info.bPad, info.bPad, info.bPad);
    }

    /**
     * Replaces the finish() listener set in getTopView(). getTopView() must have run first,
     * because the back view is null before that.
     */
    public void setOnBackClickListener(View.OnClickListener listener) {
        mBackTextView.setOnClickListener(listener);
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
