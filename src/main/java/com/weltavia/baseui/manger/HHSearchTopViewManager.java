/*
 * Builds and caches the search page's top bar. The first getTopView call inflates the layout,
 * tints it with the app's main color when the Application is an HHApplication, finds the key edit
 * box and the back and search text views, and makes back finish the activity. The setters and
 * getters work on those cached views, so getTopView must run once before any of them is called.
 */
package com.weltavia.baseui.manger;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHActivity;
import com.weltavia.baseui.activity.HHApplication;
import com.weltavia.baseui.imp.HHTopViewManagerImp;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;

public class HHSearchTopViewManager implements HHTopViewManagerImp {
    private HHActivity mActivity;
    private View mTopView;
    private TextView mBackTextView;
    private TextView mSearchTextView;
    private EditText mKeyEditText;

    public HHSearchTopViewManager(HHActivity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public View getTopView() {
        // The view is created only once, so later calls return the same instance and keep any
        // listeners or backgrounds set since.
        if (mTopView == null) {
            // 搜索页面的顶部item
            mTopView = View.inflate(mActivity, R.layout.include_top_search, null);
            // This runs before the child lookups, so setTopBackground or setTopBackgroundColor
            // called later will override this default.
            setTopDefaultBackground();
            mKeyEditText = HHViewHelper.getViewByID(mTopView, R.id.et_base_search_key);
            mBackTextView = HHViewHelper.getViewByID(mTopView, R.id.tv_base_search_back);
            mSearchTextView = HHViewHelper.getViewByID(mTopView, R.id.tv_base_search_search);
            // 设置返回事件
            mBackTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This is the default back action; setOnBackClickListener replaces it, since a
                    // view holds only one click listener.
                    mActivity.finish();
                }
            });
            // The override below is empty, so this call currently changes nothing.
            setDefaultTopInfo();
        }
        return mTopView;
    }

    @Override
    public void setDefaultTopInfo() {

    }


    public void setOnBackClickListener(View.OnClickListener backClickListener) {
        mBackTextView.setOnClickListener(backClickListener);
    }

    public void setTopBackground(int resId) {
        mTopView.setBackgroundResource(resId);
    }

    public void setTopBackgroundColor(int color) {
        mTopView.setBackgroundColor(color);
    }


    public void setTopHint(int resId) {
        mKeyEditText.setHint(resId);
    }

    /**
     * If the Application is not an HHApplication, the background from the inflated layout is left
     * unchanged.
     */
    private void setTopDefaultBackground() {
        if (mActivity.getApplication() instanceof HHApplication) {
            HHApplication application = (HHApplication) mActivity.getApplication();
            mTopView.setBackgroundColor(application.getHHApplicationInfo().getMainColor());
        }

    }

    /**
     * 设置更多按钮
     */
    public void setOnMoreClickListener(View.OnClickListener clickListener) {
        // The listener goes on the search text view.
        mSearchTextView.setOnClickListener(clickListener);
    }

    public TextView getBackTextView() {
        return mBackTextView;
    }

    /**
     * The returned view is the EditText, typed only as a TextView.
     */
    public TextView getKeyEditText() {
        return mKeyEditText;
    }

    public TextView getmSearchTextView() {
        return mSearchTextView;
    }

}
