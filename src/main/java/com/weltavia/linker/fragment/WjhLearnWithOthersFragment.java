/*
 * Shows a pull-to-refresh, pageable list of people to learn with, above which sits a header with
 * filter tabs, the signed-in user's own row and a status toggle. Each load runs on a worker thread
 * and posts its result back to the main thread. There, loadSerial lets only the newest result
 * through, and the result reaches processHandlerMsg via tempList and pageCount. A first-page load
 * also carries the filter definitions (model.getWhere()), from which the header is built once.
 * Choosing a filter value writes it into map and reloads from page 1. Stopping at the last row of
 * a full page requests the next page, which is appended.
 */
package com.weltavia.linker.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.frag.HHBaseDataFragment;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.refreshlist.HHRefreshListView;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.AnswerPraiseDetailActivity;
import com.weltavia.linker.activity.UserInfoActivity;
import com.weltavia.linker.adapter.WjhLearnWithOthersAdapter;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.imp.FilterItemClickListener;
import com.weltavia.linker.imp.OnOptionDialogClickListener;
import com.weltavia.linker.model.WjhLearnWithOthersDataModel;
import com.weltavia.linker.model.WjhLearnWithOthersModel;
import com.weltavia.linker.model.WjhNodeModel;
import com.weltavia.linker.model.WjhWhereModel;
import com.weltavia.linker.utils.DialogUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WJHWindowUtils;
import com.weltavia.linker.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WjhLearnWithOthersFragment extends HHBaseDataFragment implements
        HHRefreshListView.OnRefreshListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Values of msg.what handled in processHandlerMsg: the result of a list load, and the result
     * of switching the learn-with-others status.
     */
    private static final int GET_LEARN_PERSON_LIST = 0;
    private static final int USE_LEARN_WITH_OTHER = 1;
    private HHRefreshListView listView;
    private View footerView;
    private WjhLearnWithOthersModel model;
    private WjhLearnWithOthersAdapter adapter;
    private RoundedImageView myImageView;
    private TextView statuTextView;

    /**
     * list holds every row shown so far and backs the adapter; tempList is only the latest page,
     * handed from the load callback to processHandlerMsg.
     */
    private List<WjhLearnWithOthersDataModel> list;
    private List<WjhLearnWithOthersDataModel> tempList;
    /**
     * Filter name to chosen node value, copied and sent with every list request; picking another
     * value under the same filter overwrites the earlier one.
     */
    private Map<String, String> map = new HashMap<String, String>();

    /**
     * 1-based page to request next; 1 means the list and adapter are rebuilt rather than appended
     * to.
     */
    private int pageIndex = 1;
    /**
     * Incremented per request so a late answer to an older request can be recognised and dropped.
     */
    private int loadSerial = 0;
    /**
     * Row count of the latest page; only a value of 15 allows another page to be requested, and it
     * is zeroed as soon as that request starts.
     */
    private int pageCount = 0;
    /**
     * Index one past the last visible data row, excluding header and footer views, computed in
     * onScroll.
     */
    private int visibleCount = 0;
    /**
     * Guards addFilterToHead so the header is added to the top layout only once.
     */
    private boolean isAddHead = false;

    @Override
    public boolean initOnCreate() {
        // Empties the base top layout, which later receives the header built by addFilterToHead.
        getBaseTopLayout().removeAllViews();
        return false;
    }

    @Override
    public void onPageLoad() {
        // Starts with page 1, since pageIndex begins at 1.
        getLearnPersonList();
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(),
                R.layout.activity_wjh_learn_with_others, null);
        listView = HHViewHelper.getViewByID(view, R.id.lv_wjh_lwo);
        // Inflated once here but attached only while the latest page came back full, in
        // processHandlerMsg.
        footerView = View.inflate(getPageContext(), R.layout.hh_include_footer,
                null);
        return view;
    }

    @Override
    public void initValues() {
    }

    @Override
    public void initListeners() {
        listView.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * type 0, 1 and 2 pick the hint text. Any other value keeps the default, which matches type 1.
     */
    private void showIsUseLearnWithOthersDialog(final int type) {
        String hintContent = getString(R.string.alert_company_study_company_messag);
        switch (type) {
        case 0:
            hintContent = getString(R.string.alert_company_study_hide_messag);
            break;
        case 1:
            hintContent = getString(R.string.alert_company_study_company_messag);
            break;
        case 2:
            hintContent = getString(R.string.alert_company_study_messag);
            break;
        }

        DialogUtils.showOptionDialog(getPageContext(), hintContent,
                new OnOptionDialogClickListener() {

                    @Override
                    public void onClick(Dialog paramDialog, View paramView) {
                        // With type 2 the confirm button only closes the dialog. With 0 or 1 the
                        // dialog stays open during the request and is closed in processHandlerMsg
                        // only on success.
                        if (type == 2) {
                            paramDialog.dismiss();
                            return;
                        }
                        useLearnWithOther(type, paramDialog);
                    }
                }, new OnOptionDialogClickListener() {

                    @Override
                    public void onClick(Dialog paramDialog, View paramView) {
                        paramDialog.dismiss();
                    }
                }, true);
    }

    /**
     * isCompanion 1 switches learning with others on and any other value clears it. The dialog
     * travels in msg.obj so the main thread can dismiss it after a successful answer.
     */
    private void useLearnWithOther(final int isCompanion,
            final Dialog paramDialog) {
        final String userId = UserInfoUtils.getUserInfo(getPageContext(), "id");
        if (isCompanion == 1) {
            HHTipUtils.getInstance().showProgressDialog(getPageContext(),
                    R.string.useing_learn_with_others);
        } else {
            HHTipUtils.getInstance().showProgressDialog(getPageContext(),
                    R.string.clearing_info);
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the main thread. Only the response code is forwarded, and the progress
                // dialog shown above is dismissed at the start of processHandlerMsg.
                String result = WjhDataManager.useLearnWithOther(
                        getPageContext(), userId, isCompanion);
                int code = JsonParse.getResponceCode(result);
                Message msg = getHandler().obtainMessage();
                msg.what = USE_LEARN_WITH_OTHER;
                msg.arg1 = code;
                // The requested mode rides along in arg2 so the handler can choose the label or
                // the failure toast.
                msg.arg2 = isCompanion;
                msg.obj = paramDialog;
                getHandler().sendMessage(msg);
            }
        }).start();
    }

    private void getLearnPersonList() {
        // Page, serial and a copy of the filters are captured now, so changes to pageIndex or map
        // while the request runs cannot alter what it asks for.
        final int page = pageIndex;
        final int serial = ++loadSerial;
        final Map<String, String> params = new HashMap<String, String>(map);
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = WjhDataManager.getLearnPersonList(
                        getPageContext(), page + "", params);
                int code = JsonParse.getResponceCode(result);
                WjhLearnWithOthersModel pageModel = null;
                List<WjhLearnWithOthersDataModel> rows;
                // A first page is parsed as the full model, whose filter list the header needs,
                // and its rows are used only when the code is 100. Otherwise rows stays null and
                // processHandlerMsg takes the failure branch. Later pages are parsed as a bare row
                // list.
                if (page == 1) {
                    pageModel = HHModelUtils.getModel("code", "result",
                            WjhLearnWithOthersModel.class, result);
                    if (code == 100) {
                        rows = pageModel.getData();
                    } else {
                        rows = null;
                    }
                } else {
                    rows = HHModelUtils.getModelList("code", "result",
                            WjhLearnWithOthersDataModel.class, result);
                }
                final WjhLearnWithOthersModel loadedModel = pageModel;
                final List<WjhLearnWithOthersDataModel> loadedRows = rows;
                // Field updates are made on the main thread, just before the handler message, so
                // processHandlerMsg sees tempList and pageCount from the same load.
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        // A newer load has started since this one; only its result is shown.
                        if (serial != loadSerial) {
                            return;
                        }
                        if (page == 1) {
                            // The model, and so the filter list, is only replaced by a first-page
                            // load.
                            model = loadedModel;
                        }
                        tempList = loadedRows;
                        // A failed load counts as 0 rows, which stops onScrollStateChanged from
                        // asking for more.
                        pageCount = tempList == null ? 0 : tempList.size();
                        sendHandlerMessage(GET_LEARN_PERSON_LIST);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // myImageView stays null until the header exists. Reloading the avatar on every resume
        // shows a picture changed elsewhere in the meantime.
        if (myImageView != null) {
            HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE)
                    .loadImage(
                            R.drawable.default_head,
                            UserInfoUtils.getUserInfo(getPageContext(),
                                    "avatar"), myImageView);
        }
    }

    /**
     * Needs model from a successful first-page load. The local model declared inside only holds
     * the signed-in user's row and leaves the field untouched.
     */
    private void addFilterToHead() {
        if (!isAddHead) {
            isAddHead = true;
            final ArrayList<WjhWhereModel> whereList = model.getWhere();
            View view = View.inflate(getPageContext(),
                    R.layout.item_with_other_selection_header, null);
            final PagerSlidingTabStrip pst = HHViewHelper.getViewByID(view,
                    R.id.pst_with_other);
            statuTextView = HHViewHelper.getViewByID(view, R.id.tv_wjh_lwo_statu);
            LinearLayout layout = HHViewHelper.getViewByID(view, R.id.ll_with_other);
            myImageView = HHViewHelper.getViewByID(view, R.id.img_wjh_ilwo);
            TextView nameTextView = HHViewHelper.getViewByID(view,
                    R.id.tv_wjh_ilwo_name);

            statuTextView.setOnClickListener(this);

            // The user's own row is shown only when signed in, with the stored avatar and the
            // localized label for "my" as the name.
            if (UserInfoUtils.isLogin(getPageContext())) {
                WjhLearnWithOthersDataModel model = new WjhLearnWithOthersDataModel();
                model.setId(UserInfoUtils.getUserInfo(getPageContext(), "id"));
                model.setNickname(getString(R.string.my));
                model.setAvatar(UserInfoUtils.getUserInfo(getPageContext(),
                        "avatar"));
                layout.setVisibility(View.VISIBLE);
                HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE)
                        .loadImage(R.drawable.default_head, model.getAvatar(),
                                myImageView);
                nameTextView.setText(model.getNickname());
            } else {
                layout.setVisibility(View.GONE);
            }

            // With no filters, no tabs are added and map stays as it is.
            if (whereList != null && whereList.size() != 0) {
                for (int i = 0; i < whereList.size(); i++) {
                    pst.addTab(i, whereList.get(i).getName());
                }
                pst.setFilterTabClickListener(new PagerSlidingTabStrip.FilterTabClickListener() {

                    @Override
                    public void onFilterTabClick(final int position, View view) {
                        WJHWindowUtils
                                .showListViewFilterPopupWindow(
                                        view,
                                        pst,
                                        pst,
                                        whereList.get(position).getNode(),
                                        new FilterItemClickListener() {

                                            @Override
                                            public void onFilterItemClick(
                                                    int posi) {
                                                // Example: if filter "A" has nodes with values "x"
                                                // and "y", tapping the second node stores A -> "y".
                                                // The list then restarts from page 1 with the new
                                                // filter set.
                                                map.put(whereList.get(position)
                                                        .getName(),
                                                        whereList
                                                                .get(position)
                                                                .getNode()
                                                                .get(posi)
                                                                .getValue());
                                                pageIndex = 1;
                                                getLearnPersonList();
                                            }
                                        });
                    }
                });
            }
            // A tap anywhere on the header outside the status text opens the user-info screen.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getPageContext(),
                            UserInfoActivity.class);
                    startActivity(intent);
                }
            });

            // Vertical orientation stacks the header under anything else in the top layout, which
            // initOnCreate emptied.
            LinearLayout ll = getBaseTopLayout();
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.addView(view);
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads page 1 and keeps the current filters.
        pageIndex = 1;
        getLearnPersonList();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Another page is asked for only when the last page had 15 rows, the last data row is in
        // view and scrolling has stopped. Example: 15 rows, firstVisibleItem 5, 12 visible, 1
        // header and 1 footer gives visibleCount 15, which equals a count of 15, so page 2 loads.
        if (pageCount == 15
                && visibleCount == adapter.getCount()
                && scrollState == SCROLL_STATE_IDLE) {
            // Zeroing pageCount keeps further idle events from requesting again before this page's
            // result sets it anew.
            pageCount = 0;
            pageIndex++;
            getLearnPersonList();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        listView.setFirstVisibleItem(firstVisibleItem);
        // Adapter positions include header and footer views, so these are subtracted to compare
        // against data rows only.
        visibleCount = firstVisibleItem + visibleItemCount
                - listView.getHeaderViewsCount()
                - listView.getFooterViewsCount();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view,
            int position, long id) {
        // Taps on headers or the footer are ignored. Example: with 1 header and 15 rows, positions
        // 1 to 15 are rows, 0 is the header, 16 the footer.
        if (position < listView.getHeaderViewsCount()
                || position > list.size() - 1 + listView.getHeaderViewsCount()) {
            return;
        }
        position -= listView.getHeaderViewsCount();
        Intent intent = new Intent(getPageContext(),
                AnswerPraiseDetailActivity.class);
        intent.putExtra("isFromLearn", true);
        intent.putExtra("id", list.get(position).getId());
        startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_wjh_lwo_statu:
            // The label decides the direction: while it reads the "online" text, confirming
            // switches on (type 1), otherwise confirming clears (type 0).
            String content = statuTextView.getText().toString().trim();
            if (getString(R.string.study_online).equals(content)) {
                showIsUseLearnWithOthersDialog(1);
            } else {
                showIsUseLearnWithOthersDialog(0);
            }
            break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Runs for both message kinds, closing whichever progress dialog was shown.
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
        case GET_LEARN_PERSON_LIST:
            // A null page means parsing failed or, on page 1, the code was not 100. On page 1 that
            // replaces the screen with the failed state, on later pages it only shows a toast.
            if (tempList == null) {
                if (pageIndex == 1) {
                    changeLoadState(HHLoadState.FAILED);
                } else {
                    HHTipUtils.getInstance().showToast(getPageContext(),
                            R.string.hh_net_error);
                }
            } else if (tempList.size() == 0) {
                if (pageIndex == 1) {
                    changeLoadState(HHLoadState.NODATA);
                } else {
                    HHTipUtils.getInstance().showToast(getPageContext(),
                            R.string.hh_no_data);
                }
            } else {
                changeLoadState(HHLoadState.SUCCESS);
                listView.onRefreshComplete();
                // A short page removes the footer so no further loading is shown.
                if (pageCount != 15
                        && listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                }
                // Page 1 builds the header (once), adds the footer for a full page, and replaces
                // list and adapter. Later pages append to list and notify the adapter.
                if (pageIndex == 1) {
                    addFilterToHead();
                    if (pageCount == 15
                            && listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView);
                    }
                    list = new ArrayList<WjhLearnWithOthersDataModel>();
                    list.addAll(tempList);
                    adapter = new WjhLearnWithOthersAdapter(getPageContext(),
                            list);
                    listView.setAdapter(adapter);
                } else {
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            }
            break;
        case USE_LEARN_WITH_OTHER:
            switch (msg.arg1) {
            // -1 reports a network error. 100 closes the confirm dialog and flips the label, so
            // after switching on it offers the offline action. 101 shows a failure toast and
            // leaves the confirm dialog open.
            case -1:
                HHTipUtils.getInstance().showToast(getPageContext(),
                        R.string.hh_net_error);
                break;
            case 100:
                ((Dialog) msg.obj).dismiss();
                if (msg.arg2 == 1) {
                    statuTextView.setText(R.string.study_offline);
                } else {
                    statuTextView.setText(R.string.study_online);
                }
                break;
            case 101:
                if (msg.arg2 == 1) {
                    HHTipUtils.getInstance().showToast(getPageContext(),
                            R.string.use_failed);
                } else {
                    HHTipUtils.getInstance().showToast(getPageContext(),
                            R.string.clear_info_failed);
                }
                break;
            default:
                break;
            }
            break;
        }
    }
}
