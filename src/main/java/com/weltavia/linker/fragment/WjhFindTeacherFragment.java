/*
 * Loads a paged list of teachers from the server, shows a filter header built from the first
 * page's response, and reloads when a filter is picked or a "state_change" local broadcast
 * arrives. getTeacherList fetches one page on a worker thread and stores the parsed rows in
 * tempList and their number in pageCount. It then posts GET_TEACHER_LIST, and processHandlerMsg
 * merges those rows into list and the adapter. isLoading lets only one request run at a time; a
 * reload asked for meanwhile sets isReloadPending and is run once the current request ends, and
 * its result replaces the stale one. A page of exactly 15 rows counts as full, which keeps the
 * footer showing and allows scrolling to fetch the next page.
 */
package com.weltavia.linker.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.weltavia.baseui.frag.HHBaseDataFragment;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.refreshlist.HHRefreshListView;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.WjhTeacherDetailsActivity;
import com.weltavia.linker.adapter.WjhFindTeacherAdapter;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.imp.FilterItemClickListener;
import com.weltavia.linker.model.WjhFindTeacherDataModel;
import com.weltavia.linker.model.WjhFindTeacherModel;
import com.weltavia.linker.model.WjhNodeModel;
import com.weltavia.linker.model.WjhWhereModel;
import com.weltavia.linker.utils.WJHWindowUtils;
import com.weltavia.linker.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 悟教慧 找老师界面
 */
public class WjhFindTeacherFragment extends HHBaseDataFragment implements AdapterView.OnItemClickListener
        , HHRefreshListView.OnRefreshListener, AbsListView.OnScrollListener {

    private static final int GET_TEACHER_LIST = 0;

    private HHRefreshListView listView;
    private WjhFindTeacherAdapter adapter;
    /**
     * Filter choices sent with every request, keyed by filter name; entries are only added or
     * overwritten and never removed here.
     */
    private Map<String, String> map = new HashMap<String, String>();
    private WjhFindTeacherModel model;

    /**
     * One-based page number: 1 starts a fresh list and higher values append to it.
     */
    private int pageIndex = 1;
    /**
     * Number of rows in the most recent response. A value of 15 means more pages may follow.
     */
    private int pageCount = 0;
    /**
     * Index just past the last visible data row, with header and footer rows left out; compared
     * with the adapter count to detect the bottom of the list.
     */
    private int visibleCount = 0;

    private IntentFilter mIntentFilter;
    private MyLocationBroadcastReceiver receiver;
    private LocalBroadcastManager manager;

    private View footerView;

    private List<WjhFindTeacherDataModel> list, tempList;
    /**
     * True once the filter header is in the top layout; onPageLoad resets it so the header is
     * built again.
     */
    private boolean isAddHead = false;
    /**
     * Set while a page request runs. A reload asked for meanwhile waits in isReloadPending.
     */
    private boolean isLoading = false;
    private boolean isReloadPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered in onCreate and unregistered in onDestroy, so it follows the
        // fragment's whole life rather than its view.
        manager = LocalBroadcastManager.getInstance(getPageContext());
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("state_change");
        receiver = new MyLocationBroadcastReceiver();
        manager.registerReceiver(receiver, mIntentFilter);
    }

    @Override
    public void onPageLoad() {
        // 清空 小横向tab头
        getBaseTopLayout().removeAllViews();
        // The top layout has just been emptied, so the flag is cleared to let addFilterToHead
        // rebuild the header from the next first-page response.
        isAddHead = false;
        pageIndex = 1;
        getTeacherList();
    }

    @Override
    public boolean initOnCreate() {
        return false;
    }

    @Override
    public View initView() {
        View v = View.inflate(getPageContext(), R.layout.fragment_wjh_find_teacher, null);

        listView = (HHRefreshListView) HHViewHelper.getViewByID(v, R.id.lv_wjh_f_ft);

        footerView = View.inflate(getPageContext(), R.layout.hh_include_footer, null);

        return v;
    }

    @Override
    public void initValues() {
    }

    @Override
    public void initListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only positions that map onto a data row open details. For example, with 1 header and 15
        // rows the valid positions are 1 to 15, and position 3 opens row 2. Header and footer taps
        // just end any refresh.
        if (position >= listView.getHeaderViewsCount() && position <= list.size() - 1 + listView.getHeaderViewsCount()) {
            int posi = position - listView.getHeaderViewsCount();
            Intent intent = new Intent(getPageContext(), WjhTeacherDetailsActivity.class);
            intent.putExtra("id", list.get(posi).getId());
            intent.putExtra("name", list.get(posi).getNickname());
            // The online status is passed under the key "sate".
            intent.putExtra("sate", list.get(posi).getOnline());
            startActivity(intent);
        } else {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        getTeacherList();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when the list has come to rest on its last row, no request is
        // running, and the previous page was full. For example, with 30 rows loaded and
        // visibleCount at 30, pageIndex moves from 2 to 3.
        if (!isLoading && pageCount == 15 && visibleCount == adapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
            pageIndex++;
            getTeacherList();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        listView.setFirstVisibleItem(firstVisibleItem);

        // For example, with 1 header, 1 footer, firstVisibleItem 10 and 8 visible items,
        // visibleCount is 10 + 8 - 1 - 1 = 16.
        visibleCount = firstVisibleItem + visibleItemCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
    }

    private void getTeacherList() {
        // Only one request runs at a time. A reload asked for meanwhile runs when it ends.
        if (isLoading) {
            isReloadPending = true;
            return;
        }
        isLoading = true;
        // Copied into a final local, so the worker requests the page that was current at the time
        // of the call even if pageIndex changes later.
        final int page = pageIndex;
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The page is taken when the request starts, and map is read on this worker thread when the request is made.
                String result = WjhDataManager.getTeacherList(getPageContext(), page + "", map);

                // Only the first page is parsed as the full model, which also carries the sort and
                // where filters used by addFilterToHead. Later pages are parsed as a bare row
                // list.
                if (page == 1) {
                    model = HHModelUtils.getModel("code", "result", WjhFindTeacherModel.class, result);
                    if (model != null) {
                        tempList = model.getData();
                    }
                } else {
                    tempList = HHModelUtils.getModelList("code", "result", WjhFindTeacherDataModel.class, result);
                }

                // A failed parse leaves tempList null, and pageCount becomes 0, which stops
                // further paging.
                pageCount = tempList == null ? 0 : tempList.size();

                sendHandlerMessage(GET_TEACHER_LIST);
            }
        }).start();
    }

    /* *
    * 添加头布局 横向的
    * */
    private void addFilterToHead() {
        // Runs once per page load, on the first successful response, because isAddHead stays true
        // until onPageLoad clears it.
        if (!isAddHead) {
            isAddHead = true;

            // Sort entries come first and where entries after them; a tab's index is its position
            // in this combined list.
            final ArrayList<WjhWhereModel> filterAllList = new ArrayList<WjhWhereModel>();//筛选的总集合

            final ArrayList<WjhWhereModel> whereList = model.getWhere();

            if (model.getSort() == null || model.getSort().size() == 0) {
            } else {
                filterAllList.addAll(model.getSort());
            }

            if (whereList == null || whereList.size() == 0) {
            } else {
                filterAllList.addAll(model.getWhere());
            }

            final PagerSlidingTabStrip pst = (PagerSlidingTabStrip) View.inflate(getPageContext(), R.layout.include_wjh_selection_header, null);

            // With no filters, an empty tab strip is still added to the top layout.
            if (filterAllList.size() == 0) {
            } else {
                for (int i = 0; i < filterAllList.size(); i++) {
                    pst.addTab(i, filterAllList.get(i).getName());
                }

                pst.setFilterTabClickListener(new PagerSlidingTabStrip.FilterTabClickListener() {
                    @Override
                    public void onFilterTabClick(final int position, View v) {
                        WJHWindowUtils.showListViewFilterPopupWindow(v, pst, getBaseTopLayout(), filterAllList.get(position).getNode(), new FilterItemClickListener() {
                            @Override
                            public void onFilterItemClick(int posi) {
                                // Records the chosen node's value under the filter's name,
                                // replacing any earlier choice for that filter, then reloads from
                                // page 1 with all stored choices.
                                map.put(filterAllList.get(position).getName(), ((WjhNodeModel) filterAllList.get(position).getNode().get(posi)).getValue());
                                pageIndex = 1;
                                getTeacherList();
                            }
                        });
                    }
                });
            }

            LinearLayout ll = getBaseTopLayout();
            // Vertical orientation stacks the header beneath anything already in the base top
            // layout.
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.addView(pst);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        manager.unregisterReceiver(receiver);
    }

    @Override
    public void processHandlerMsg(Message msg) {
        switch (msg.what) {
            case GET_TEACHER_LIST:
                // The flag is cleared before the pending check, so the reload started below is not
                // itself queued as pending.
                isLoading = false;
                // A reload asked for during this request replaces its result.
                if (isReloadPending) {
                    isReloadPending = false;
                    getTeacherList();
                    break;
                }
                // A footer is added after any full page, whether or not its rows are shown below.
                if (pageCount == 15 && listView != null && listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);
                }

                // A null list counts as a failure and an empty list as no data. On the first page
                // this changes the load state; on later pages it only shows a toast and keeps the
                // rows already loaded.
                if (tempList == null) {
                    if (pageIndex == 1) {
                        changeLoadState(HHLoadState.FAILED);
                    } else {
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                    }
                } else if (tempList.size() == 0) {
                    if (pageIndex == 1) {
                        changeLoadState(HHLoadState.NODATA);
                    } else {
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_no_data);
                    }
                } else {
                    changeLoadState(HHLoadState.SUCCESS);

                    listView.onRefreshComplete();

                    addFilterToHead();

                    // A page with fewer than 15 rows is the last one, so the footer is removed.
                    if (pageCount != 15 && listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerView);
                    }

                    if (pageIndex == 1) {
                        // Page 1 builds a new list and a new adapter, discarding earlier rows;
                        // later pages append to the same list and notify the adapter.
                        list = new ArrayList<WjhFindTeacherDataModel>();
                        list.addAll(tempList);
                        adapter = new WjhFindTeacherAdapter(getPageContext(), list);
                        listView.setAdapter(adapter);
                    } else {
                        list.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }

    }

    /* *
    * 收到 state_change 广播时重新加载页面
    * */
    private class MyLocationBroadcastReceiver extends BroadcastReceiver {
        /**
         * Any "state_change" broadcast reloads from page 1 and rebuilds the filter header; the
         * intent's contents are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            onPageLoad();
        }
    }
}
