/*
 * ListView with a pull-to-refresh header that starts at height 0 and grows as the user drags down
 * from the top of the list. onTouchEvent() tracks the drag from the down point, resizes the header
 * and switches its text between "pull" and "release". On release it either pins the header at its
 * full height and calls the listener, or collapses it. The owner must report the first visible
 * item through setFirstVisibleItem() and call onRefreshComplete() when its refresh ends.
 */
package com.weltavia.baseui.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;

/**
 * ListView with pull to refresh: pulling the top of the list down past the header's height and
 * letting go calls OnRefreshListener.onRefresh(); onRefreshComplete() hides the header again.
 * The header is the list's first header view.
 */
public class HHRefreshListView extends ListView {
    private View mHeaderView;
    private TextView mHeaderTextView;
    private ProgressBar mHeaderProgressBar;
    /**
     * Threshold and resting height while refreshing: 50dp in pixels, for example 100px at density
     * 2.
     */
    private int mHeaderHeight;
    private int mFirstVisibleItem;
    /**
     * -1 means no start point for the current gesture; the first MOVE then takes its own Y as the
     * start.
     */
    private float mDownY = -1;
    /**
     * While true, pulling is ignored and the header stays at mHeaderHeight until
     * onRefreshComplete().
     */
    private boolean mRefreshing;
    private OnRefreshListener mOnRefreshListener;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public HHRefreshListView(Context context) {
        this(context, null);
    }

    public HHRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderHeight = HHDensityUtils.dip2px(context, 50);
        mHeaderView = View.inflate(context, R.layout.hh_include_refresh_header, null);
        mHeaderTextView = HHViewHelper.getViewByID(mHeaderView, R.id.hh_tv_refresh);
        mHeaderProgressBar = HHViewHelper.getViewByID(mHeaderView, R.id.hh_pb_refresh);
        // Height 0 keeps the header invisible while it is the list's first row; setHeaderHeight()
        // changes this same LayoutParams object.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(mHeaderView, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /**
     * The owner's first visible item (from its OnScrollListener); pulling starts only at 0.
     */
    public void setFirstVisibleItem(int firstVisibleItem) {
        mFirstVisibleItem = firstVisibleItem;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        // Collapses the header whether or not it was pinned open.
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        mHeaderView.getLayoutParams().height = height;
        mHeaderView.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY < 0) {
                    mDownY = ev.getY();
                }
                // The header grows at half the finger's travel. For example, a 260px drag gives
                // 130px, which passes a 100px threshold and shows the release text; a 150px drag
                // gives 75px and does not.
                int pull = (int) ((ev.getY() - mDownY) / 2);
                if (!mRefreshing && pull > 0 && mFirstVisibleItem == 0 && getFirstVisiblePosition() == 0) {
                    // On the first pulling move only, a cancel copy goes to ListView so it drops
                    // its own scroll or press for this gesture.
                    if (mHeaderView.getLayoutParams().height == 0) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    setHeaderHeight(pull);
                    mHeaderProgressBar.setVisibility(View.GONE);
                    mHeaderTextView.setText(pull >= mHeaderHeight ? R.string.hh_release_refresh : R.string.hh_pull_refresh);
                    // Consumed, so the list does not scroll while the header is being pulled.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                if (!mRefreshing && mHeaderView.getLayoutParams().height > 0) {
                    // At or past the threshold with a listener set, the header is pinned at its
                    // full height and refreshing starts; below it, or with no listener, the header
                    // collapses.
                    if (mHeaderView.getLayoutParams().height >= mHeaderHeight && mOnRefreshListener != null) {
                        mRefreshing = true;
                        setHeaderHeight(mHeaderHeight);
                        mHeaderProgressBar.setVisibility(View.VISIBLE);
                        mHeaderTextView.setText(R.string.hh_refreshing);
                        mOnRefreshListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    // Consumed after a pull, so the release is not taken as a click on a row.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
