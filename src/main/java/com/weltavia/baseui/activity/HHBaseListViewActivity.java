/*
 * Makes a data page whose view is a refreshable list filled by an HHListPageLoader. The loader is
 * made lazily and forwards its three hooks back to this activity's abstract methods. The first
 * LOADING state and each pull-down refresh both call the loader's refresh, and the list view
 * becomes the base view once the page is built.
 */
package com.weltavia.baseui.activity;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.weltavia.baseui.refreshlist.HHListPageLoader;
import com.weltavia.baseui.refreshlist.HHRefreshListView;
import com.weltavia.baseui.swipe.SwipeRefreshListView;

import java.util.List;

/**
 * A page that shows a paged, pull-to-refresh list of T (see HHListPageLoader).
 */
public abstract class HHBaseListViewActivity<T> extends HHBaseDataActivity
        implements AdapterView.OnItemClickListener, HHRefreshListView.OnRefreshListener {
    private HHListPageLoader<T> mLoader;

    /**
     * Created on first use by whichever caller comes first, so the list view exists before
     * initView returns it.
     */
    private HHListPageLoader<T> getLoader() {
        if (mLoader == null) {
            mLoader = new HHListPageLoader<T>(this, getHandler(), this) {
                @Override
                protected List<T> getListDataInThread(int pageIndex) {
                    return HHBaseListViewActivity.this.getListDataInThread(pageIndex);
                }

                @Override
                protected BaseAdapter instanceAdapter(List<T> list) {
                    return HHBaseListViewActivity.this.instanceAdapter(list);
                }

                @Override
                protected int getPageSize() {
                    return HHBaseListViewActivity.this.getPageSize();
                }
            };
            // A pull-down refresh calls onRefresh below, which restarts loading through the
            // loader's refresh.
            mLoader.getListView().setOnRefreshListener(this);
        }
        return mLoader;
    }

    /**
     * Sets the title and the top bar.
     */
    protected abstract void loadActivityInfo();

    /**
     * Runs off the UI thread: the rows of page pageIndex (from 1), null when they cannot be had.
     */
    protected abstract List<T> getListDataInThread(int pageIndex);

    protected abstract BaseAdapter instanceAdapter(List<T> list);

    /**
     * Rows of a full page; 0 or less loads the list once, without paging.
     */
    protected abstract int getPageSize();

    @Override
    public boolean initOnCreate() {
        loadActivityInfo();
        // Returning false makes HHBaseDataActivity switch to LOADING straight away, which reaches
        // onPageLoad and so the loader.
        return false;
    }

    @Override
    public View initView() {
        // The list view is both the click target and the base view; HHBaseDataActivity calls this
        // at the first SUCCESS.
        getLoader().getListView().setOnItemClickListener(this);
        return getLoader().getListView();
    }

    @Override
    public void initValues() {
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void processHandlerMsg(Message msg) {
    }

    @Override
    public void onPageLoad() {
        getLoader().refresh();
    }

    @Override
    public void onRefresh() {
        getLoader().refresh();
    }

    public SwipeRefreshListView getPageListView() {
        return getLoader().getListView();
    }

    public List<T> getPageDataList() {
        return getLoader().getPageDataList();
    }
}
