/*
 * Lists the local contacts, minus those of type "0", in the base list page through
 * WjhSearchContactAdapter. A tap maps the list position to a contact and opens ChatActivity with
 * that friend's id, avatar and nickname, passing on the forward_msg_id this page was opened with.
 * It then broadcasts the same intent locally and closes itself.
 */
package com.weltavia.chat.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.weltavia.baseui.activity.HHBaseListViewActivity;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.WjhSearchContactAdapter;
import com.weltavia.linker.db.ContactsDao;
import com.weltavia.linker.model.ContactListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选一个好友转发消息：打开与他的聊天并带上消息 id，再发 "forward" 广播关掉转发选择页
 */
public class ForwardMessageActivity extends HHBaseListViewActivity<ContactListModel> {

    @Override
    protected void loadActivityInfo() {
        setPageTitle(R.string.contact);
    }

    @Override
    protected List<ContactListModel> getListDataInThread(int pageIndex) {
        // 黑名单（type "0"）不在其中
        List<ContactListModel> list = new ArrayList<ContactListModel>();
        // Reads every contact from the local database in one go; pageIndex is not used.
        for (ContactListModel model : new ContactsDao(getPageContext()).getContactList()) {
            if (!"0".equals(model.getType())) {
                list.add(model);
            }
        }
        return list;
    }

    @Override
    protected BaseAdapter instanceAdapter(List<ContactListModel> list) {
        return new WjhSearchContactAdapter(getPageContext(), list);
    }

    @Override
    protected int getPageSize() {
        // Paired with getListDataInThread, which ignores pageIndex and returns the whole list.
        return -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views first; with one header, position 1 is list index 0.
        int index = position - getPageListView().getHeaderViewsCount();
        // Taps on a header or past the data pick no contact, and the page stays open.
        if (index < 0 || index >= getPageDataList().size()) {
            getPageListView().onRefreshComplete();
            return;
        }
        ContactListModel model = getPageDataList().get(index);
        Intent intent = new Intent(getPageContext(), ChatActivity.class);
        intent.putExtra("userId", model.getFriend_id());
        intent.putExtra("avatar", model.getFriend_avatar());
        intent.putExtra("nickname", model.getFriend_nickname());
        // Passed through unchanged from the intent that opened this page, or null if that intent
        // had none.
        intent.putExtra("forward_msg_id", getIntent().getStringExtra("forward_msg_id"));
        startActivity(intent);
        // The same intent, now with action "forward", goes out as the local broadcast, so
        // receivers get the friend's extras and the message id too.
        intent.setAction("forward");
        LocalBroadcastManager.getInstance(getPageContext()).sendBroadcast(intent);
        finish();
    }
}
