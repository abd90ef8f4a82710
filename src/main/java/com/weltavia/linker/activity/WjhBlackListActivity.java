/*
 * Shows the contacts stored as blacklisted. onPageLoad reads them from ContactsDao on a new thread
 * into the list field, then sends GET_BLACK_LIST to the handler. processHandlerMsg picks the page
 * load state from that list and, when it has entries, attaches a WjhBlackListAdapter to the
 * ListView.
 */
package com.weltavia.linker.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.weltavia.baseui.activity.HHBaseDataActivity;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.WjhBlackListAdapter;
import com.weltavia.linker.db.ContactsDao;
import com.weltavia.linker.model.ContactListModel;

import java.util.List;

public class WjhBlackListActivity extends HHBaseDataActivity {

    private ListView listView;
    /**
     * Written by the loader thread and read in processHandlerMsg after the message is sent.
     */
    private List<ContactListModel> list;

    private static final int GET_BLACK_LIST = 0;

    @Override
    public void onPageLoad() {
        getBlackList();
    }

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.black_list);
        return false;
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_wjh_black_list, null);
        listView = (ListView) getViewByID(view, R.id.lv_wjh_bl);
        return view;
    }

    @Override
    public void initValues() {
        // Dividers use the background colour at a height of 1 dp, converted to pixels for the
        // screen density.
        listView.setDivider(new ColorDrawable(getPageContext().getResources().getColor(R.color.background)));
        listView.setDividerHeight(HHDensityUtils.dip2px(getPageContext(), 1));
    }

    @Override
    public void initListeners() {

    }

    private void getBlackList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database read runs off the main thread, and its result is handed over
                // through the list field.
                ContactsDao contactsDao = new ContactsDao(getPageContext());
                list = contactsDao.getBlack();
                getNewHandlerMessage();
                sendHandlerMessage(GET_BLACK_LIST);
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        switch (msg.what) {
            case GET_BLACK_LIST:
                // A null list shows as a failed load and an empty one as no data; only a list with
                // at least one contact gets an adapter.
                if (list == null) {
                    changeLoadState(HHLoadState.FAILED);
                } else if (list.size() == 0) {
                    changeLoadState(HHLoadState.NODATA);
                } else {
                    changeLoadState(HHLoadState.SUCCESS);
                    WjhBlackListAdapter adapter = new WjhBlackListAdapter(getPageContext(), list);
                    listView.setAdapter(adapter);
                }
                break;

            default:
                break;
        }
    }
}
