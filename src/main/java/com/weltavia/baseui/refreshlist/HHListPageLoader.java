/*
 * Loads a list page by page on a background thread and shows it in a SwipeRefreshListView it
 * creates. Each load gets an id, and its result is posted back through the handler; only the
 * newest load reaches onLoaded(). The first page replaces the data and the adapter and sets the
 * page's load state; later pages are appended. onScroll() triggers the next page once the list is
 * scrolled to its end while more pages are expected, and the footer view shows whether more pages
 * are expected.
 */
package com.weltavia.baseui.refreshlist;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.weltavia.baseui.imp.HHLoadViewImp;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.swipe.SwipeRefreshListView;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.linker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The paged list of a list page. Pages start at 1 and are fetched off the UI thread. The first
 * page replaces the list (FAILED if it cannot be had, NODATA if it is empty); scrolling to the
 * end fetches the next page while the last one was full (getPageSize() rows; 0 or less means a
 * single load without paging).
 */
public abstract class HHListPageLoader<T> implements AbsListView.OnScrollListener {
    private Context mContext;
    /**
     * Must belong to the UI thread's looper, because onLoaded() runs on it and touches the list,
     * the adapter and the page's load view.
     */
    private Handler mHandler;
    private HHLoadViewImp mPage;
    private SwipeRefreshListView mListView;
    private View mFooterView;
    private BaseAdapter mAdapter;
    /**
     * The list the adapter is built over; later pages are appended to it in place, so
     * notifyDataSetChanged() is enough to show them.
     */
    private List<T> mPageDataList = new ArrayList<T>();
    private int mPageIndex = 1;
    /**
     * Incremented on every load; a result whose id is no longer current is dropped. For example, a
     * refresh started while page 3 is loading makes page 3's result stale.
     */
    private int mLoadId;
    /**
     * Set while a load is in flight, so onScroll() does not start a second page load for the same
     * end of the list.
     */
    private boolean mLoading;
    /**
     * Whether the last applied page was full; it also tracks whether the footer is currently
     * added, so the footer is added or removed only once.
     */
    private boolean mHasMore;

    public HHListPageLoader(Context context, Handler handler, HHLoadViewImp page) {
        mContext = context;
        mHandler = handler;
        mPage = page;
        mListView = new SwipeRefreshListView(context);
        mFooterView = View.inflate(context, R.layout.hh_include_footer, null);
        mListView.setOnScrollListener(this);
    }

    /**
     * Runs on a worker thread; returning null means the load failed, and an empty list means no
     * rows.
     */
    protected abstract List<T> getListDataInThread(int pageIndex);

    protected abstract BaseAdapter instanceAdapter(List<T> list);

    protected abstract int getPageSize();

    public SwipeRefreshListView getListView() {
        return mListView;
    }

    public List<T> getPageDataList() {
        return mPageDataList;
    }

    /**
     * Fetches the first page again.
     */
    public void refresh() {
        load(1);
    }

    private void load(final int pageIndex) {
        // Pre-increment, so this load's id becomes the current one before the thread starts.
        final int loadId = ++mLoadId;
        mLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<T> list = getListDataInThread(pageIndex);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadId == mLoadId) {
                            onLoaded(pageIndex, list);
                        }
                    }
                });
            }
        }).start();
    }

    private void onLoaded(int pageIndex, List<T> list) {
        mLoading = false;
        mListView.onRefreshComplete();
        if (list == null) {
            // A first-page failure shows the FAILED view only if the page is not already showing
            // content; with rows on screen (for example, during a refresh) it shows a toast and
            // keeps them.
            if (pageIndex == 1 && mPage.getLoadViewManager().getLoadState() != HHLoadState.SUCCESS) {
                mPage.changeLoadState(HHLoadState.FAILED);
            } else {
                HHTipUtils.getInstance().showToast(mContext, R.string.hh_net_error);
            }
            // mPageIndex and mHasMore stay unchanged, so scrolling to the end again retries the
            // same page.
            return;
        }
        if (pageIndex == 1) {
            // Copied so that later addAll() calls never change the list the subclass returned.
            mPageDataList = new ArrayList<T>(list);
            mAdapter = instanceAdapter(mPageDataList);
            mListView.setAdapter(mAdapter);
            mPage.changeLoadState(list.isEmpty() ? HHLoadState.NODATA : HHLoadState.SUCCESS);
        } else if (list.isEmpty()) {
            HHTipUtils.getInstance().showToast(mContext, R.string.hh_no_data);
        } else {
            mPageDataList.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
        // Set even for an empty later page; in that case hasMore turns false below, so paging
        // stops.
        mPageIndex = pageIndex;
        // Example with a page size of 20: 20 rows mean another page may exist and the footer is
        // added; 7 rows, or a size of 0 or less, end paging and remove it.
        boolean hasMore = getPageSize() > 0 && list.size() >= getPageSize();
        if (hasMore && !mHasMore) {
            mListView.addFooterView(mFooterView, null, false);
        } else if (!hasMore && mHasMore) {
            mListView.removeFooterView(mFooterView);
        }
        mHasMore = hasMore;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Feeds HHRefreshListView, which starts a pull only when the first visible item is 0.
        mListView.setFirstVisibleItem(firstVisibleItem);
        // totalItemCount includes the header and footer, so this fires once the last row or the
        // footer is on screen; visibleItemCount > 0 skips calls made before any row is laid out.
        if (mHasMore && !mLoading && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            load(mPageIndex + 1);
        }
    }
}
