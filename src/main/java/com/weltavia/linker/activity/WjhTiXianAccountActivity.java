/*
 * Lists the user's accounts from the server and lets one be picked. The server list is kept whole
 * in allList, but only entries whose is_bind is "1" are shown. Loading runs on a worker thread
 * that posts the response code to processHandlerMsg, which filters the list, sets the load state
 * and builds the adapter. Picking a row stores its account, avatar and platform in user info and
 * closes the screen. The top add button opens WjhAddAccountActivity with the unfiltered list.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltavia.baseui.activity.HHBaseDataActivity;
import com.weltavia.baseui.imp.HHTopViewManagerImp;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.WjhTiXianAccountAdapter;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.model.WjhTiXianAccountModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WjhTiXianAccountActivity extends HHBaseDataActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView listView;
    private WjhTiXianAccountAdapter adapter;
    /**
     * Every account the server returned, bound or not. It is written by the worker thread and
     * handed whole to the add screen.
     */
    private List<WjhTiXianAccountModel> allList;
    /**
     * Only the bound accounts from allList; the rows and the click positions index this list.
     */
    private List<WjhTiXianAccountModel> list;
    private static final int GET_TI_XIAN_ACCOUNT = 0;
    /**
     * Lets onResume skip the first resume, since onPageLoad already starts the first load. Later
     * resumes, such as coming back from the add screen, reload the list.
     */
    private boolean isFirst = true;

    @Override
    public void onPageLoad() {
        getTiXianAccountList();

    }

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.ti_xian_account);
        // Only the default top bar manager has the more text and layout, so under any other
        // manager the add button is not set up.
        HHTopViewManagerImp imp = getTopManager().getAvalibleManager();
        if (imp instanceof HHDefaultTopViewManager) {
            HHDefaultTopViewManager manager = (HHDefaultTopViewManager) imp;
            manager.getMoreTextView().setText(R.string.add);
            manager.getMoreTextView().setTextColor(Color.WHITE);
            manager.getMoreLayout().setOnClickListener(this);
        }
        return false;
    }

    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_wjh_ti_xian_account, null);
        listView = (ListView) getViewByID(view, R.id.lv_wjh_txa);
        return view;
    }

    public void initValues() {
        HHTopViewManagerImp imp = getTopManager().getAvalibleManager();
        if (imp instanceof HHDefaultTopViewManager) {
            HHDefaultTopViewManager manager = (HHDefaultTopViewManager) imp;
            manager.getMoreTextView().setText(R.string.add);
            manager.getMoreTextView().setTextColor(Color.WHITE);
            manager.getMoreLayout().setOnClickListener(this);
        }

    }


    public void initListeners() {
        listView.setOnItemClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirst) {
            // Goes back to the loading state before the refetch, which processHandlerMsg then
            // resolves.
            changeLoadState(HHLoadState.LOADING);
            getTiXianAccountList();
        }
        isFirst = false;

    }

    private void getTiXianAccountList() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = WjhDataManager.getTiXianAccountList(getPageContext());
                // allList is set on the worker thread before the message is sent, so
                // processHandlerMsg already sees it when the code arrives.
                allList =
                        HHModelUtils.getModelList("code", "result", WjhTiXianAccountModel.class, result);
                int code = JsonParse.getResponceCode(result);
                Message msg = getNewHandlerMessage();
                msg.what = GET_TI_XIAN_ACCOUNT;

                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();

    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the filtered list directly. The avatar is saved under TX_WAY, and
        // finish then returns to the previous screen.
        UserInfoUtils.saveUserInfo(getPageContext(), "tx_account", list.get(position).getAccount());
        UserInfoUtils.saveUserInfo(getPageContext(), "TX_WAY", list.get(position).getAvatar());
        UserInfoUtils.saveUserInfo(getPageContext(), "tx_platform", list.get(position).getPlatform());
        finish();

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.hh_ll_top_more:
                intent = new Intent(getPageContext(), WjhAddAccountActivity.class);
                // Passes the full unfiltered list, cast to Serializable for the intent extra.
                intent.putExtra("list", (Serializable) allList);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public void processHandlerMsg(Message msg) {
        switch (msg.what) {
            case GET_TI_XIAN_ACCOUNT:
                switch (msg.arg1) {
                    case -1:// -1从网络获取数据异常
                        changeLoadState(HHLoadState.FAILED);
                        break;

                    case 100:// 100,从网络成功获取数据

                        // A new filtered list is built on each load. Example: three accounts with
                        // is_bind "1", "0" and "1" give a list of two, in server order.
                        list = new ArrayList<>();
                        for (int i = 0; i < allList.size(); i++) {
                            if ("1".equals(allList.get(i).getIs_bind())) {
                                list.add(allList.get(i));
                            }
                        }
                        // With no bound accounts the empty state is shown and no adapter is set.
                        if (list.size() == 0) {
                            changeLoadState(HHLoadState.NODATA);
                            return;
                        }
                        changeLoadState(HHLoadState.SUCCESS);
                        adapter = new WjhTiXianAccountAdapter(getPageContext(), list);
                        listView.setAdapter(adapter);
                        break;

                    // Code 101 falls through to default, so a server error and any unknown code
                    // show the empty state. Only -1 gives the failed state.
                    case 101:// 101,从网络返回异常数据

                    default:
                        changeLoadState(HHLoadState.NODATA);
                        break;
                }
                break;
            default:
                break;
        }

    }

}
