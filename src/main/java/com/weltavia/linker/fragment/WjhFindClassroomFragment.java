/*
 * Shows a list of classroom entries under a header banner that pages through featured groups, with
 * a row of position dots and automatic advancing. getClassroomData fetches and parses on a worker
 * thread, stores the result in the shared model field, and posts GET_CLASSROOM_DATA with the
 * response code. processHandlerMsg then rebuilds the banner and list on success, or switches the
 * load state otherwise. initValues reads the model field directly, so it depends on a load having
 * stored one first. A swipe refresh cancels and clears the banner timer before refetching; the
 * timer is started again either by the success branch or by endRefreshAfterError.
 */
package com.weltavia.linker.fragment;

import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.weltavia.baseui.frag.HHBaseDataFragment;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHScreenUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.WjhFindClassroomAdapter;
import com.weltavia.linker.adapter.WjhFindClassroomTopAdapter;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.model.WjhFindClassroomModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.view.HHSelectCircleView;

import java.util.Timer;
import java.util.TimerTask;

public class WjhFindClassroomFragment extends HHBaseDataFragment implements ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener {


    /**
     * Value of Message.what for the classroom load result; it is the only case processHandlerMsg
     * acts on.
     */
    private static final int GET_CLASSROOM_DATA = 0;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;

    private View headView;
    private HHSelectCircleView selectCircleView;
    private ViewPager topViewPager;

    private WjhFindClassroomModel model;
    private WjhFindClassroomTopAdapter topAdapter;
    private WjhFindClassroomAdapter adapter;

    /**
     * Non-null only while auto-advance is scheduled; onRefresh sets it back to null so the null
     * checks elsewhere can start a new one.
     */
    private Timer timer;

    @Override
    public void onPageLoad() {
        getClassroomData();
    }

    @Override
    public boolean initOnCreate() {
        getBaseTopLayout().setVisibility(View.GONE);
        return false;
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.fragment_wjh_find_classroom, null);

        refreshLayout = (SwipeRefreshLayout) HHViewHelper.getViewByID(view, R.id.swipe_wjh_ffc);
        listView = (ListView) HHViewHelper.getViewByID(view, R.id.lv_wjh_ffc);

        // The header is inflated on its own because it goes into the list through addHeaderView
        // rather than into the fragment layout.
        headView = View.inflate(getPageContext(), R.layout.header_wjh_find_classroom, null);
        selectCircleView = (HHSelectCircleView) HHViewHelper.getViewByID(headView, R.id.scv_wjh_ffc);
        topViewPager = (ViewPager) HHViewHelper.getViewByID(headView, R.id.vp_wjh_ffc_top);

        return view;
    }

    @Override
    public void initValues() {

        refreshLayout.setColorSchemeResources(R.color.common_green);

        int width = HHScreenUtils.getScreenWidth(getPageContext());
        // Banner height is half the screen width, e.g. a 1080 px wide screen gives a 1080 x 540
        // pager.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width / 2);
        topViewPager.setLayoutParams(params);

        // A missing or empty group list hides the whole header, so no dots, adapter or timer are
        // created.
        if (model.getTop().getGroup() == null || model.getTop().getGroup().size() == 0) {
            headView.setVisibility(View.GONE);
        } else {
            headView.setVisibility(View.VISIBLE);
            selectCircleView.addChild(model.getTop().getGroup().size());
            selectCircleView.setSelectPosition(0);
            topAdapter = new WjhFindClassroomTopAdapter(getPageContext(), model.getTop().getGroup());
            topViewPager.setAdapter(topAdapter);
            // Guard keeps a second Timer from running alongside an existing one.
            if (timer == null) {
                showTimer();
            }
        }

        // The header is attached even when hidden, so its visibility can be toggled later after a
        // refresh.
        listView.addHeaderView(headView);
    }

    @Override
    public void initListeners() {
        topViewPager.addOnPageChangeListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so it no longer posts page changes after the fragment is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Advances the top pager to the next page every 3 seconds.
     */
    private void showTimer() {
        timer = new Timer();
        // First tick fires after 3000 ms, then every 3000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the timer's own thread, so the page change is posted
                // to the UI thread through a view.
                selectCircleView.post(new Runnable() {
                    @Override
                    public void run() {
                        int currentItem = topViewPager.getCurrentItem();
                        // Wraps by the dot count, e.g. with 4 dots and the current item at 3, the
                        // next item is (3 + 1) % 4 = 0.
                        topViewPager.setCurrentItem((currentItem + 1) % selectCircleView.getChildCount());
                    }
                });
            }
        }, 3000, 3000);
    }

    private void getClassroomData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = WjhDataManager.getClassroomData(getPageContext());
                int code = JsonParse.getResponceCode(result);
                // The model is written here on the worker thread and read later on the handler,
                // which only happens after this message is sent.
                model = HHModelUtils.getModel("code", "result", WjhFindClassroomModel.class, result);
                Message msg = getHandler().obtainMessage();
                msg.what = GET_CLASSROOM_DATA;
                // arg1 carries the response code: -1 selects the failure branch, 100 the success
                // branch, and any other value the no-data branch.
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    /**
     * Stops the refresh spinner and restarts the banner timer that onRefresh cancelled, when the
     * header still shows pages.
     */
    private void endRefreshAfterError() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // Restarts only when the header is visible and holds dots; with zero dots the modulo in
        // the timer task would divide by zero.
        if (timer == null && headView != null && headView.getVisibility() == View.VISIBLE
                && selectCircleView.getChildCount() > 0) {
            showTimer();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the highlighted dot in step with manual swipes and timer advances alike.
        selectCircleView.setSelectPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onRefresh() {
        // Cancelling alone is not enough; setting the field to null is what lets the result
        // handler schedule a new timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        getClassroomData();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        switch (msg.what) {
            case GET_CLASSROOM_DATA:
                switch (msg.arg1) {
                    case -1:
                        changeLoadState(HHLoadState.FAILED);
                        endRefreshAfterError();
                        break;
                    case 100:
                        // When the banner has groups it is rebuilt from the new model; the list
                        // below is rebuilt in every success case.
                        if (headView != null) {
                            if (model.getTop().getGroup() == null || model.getTop().getGroup().size() == 0) {
                                headView.setVisibility(View.GONE);
                            } else {
                                headView.setVisibility(View.VISIBLE);
                                // Old dots are removed first, otherwise each refresh would add
                                // another full set and inflate the wrap count.
                                selectCircleView.removeAllViews();
                                selectCircleView.addChild(model.getTop().getGroup().size());
                                selectCircleView.setSelectPosition(0);
                                if (timer == null) {
                                    showTimer();
                                }
                                topAdapter = new WjhFindClassroomTopAdapter(getPageContext(), model.getTop().getGroup());
                                topViewPager.setAdapter(topAdapter);
                            }
                        }
                        changeLoadState(HHLoadState.SUCCESS);
                        refreshLayout.setRefreshing(false);
                        // A new adapter is built from model.getOther() each time rather than
                        // updating the previous one.
                        adapter = new WjhFindClassroomAdapter(getPageContext(), model.getOther());
                        listView.setAdapter(adapter);
                        break;
                    default:
                        changeLoadState(HHLoadState.NODATA);
                        endRefreshAfterError();
                        break;
                }
                break;
            default:

                break;
        }
    }
}
