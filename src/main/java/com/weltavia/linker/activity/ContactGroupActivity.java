/*
 * Shows the user's chat groups, synced from the server into the local GroupDao table and read back
 * filtered by a search keyword. loadActivityInfo adds a search bar and an "add" button to the top
 * bar, and registers a local receiver for the "group_change" action; onDestroy unregisters it.
 * Each load sends the saved "get_group_time" to GroupDataManager.getGroup, stores any returned
 * groups, then always lists from the database. Tapping a group opens ChatActivity, and when the
 * screen was opened with a "forward_msg_id" extra it also broadcasts a forward request and closes
 * itself.
 */
package com.weltavia.linker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.weltavia.baseui.activity.HHBaseListViewActivity;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.GroupAdapter;
import com.weltavia.linker.data.GroupDataManager;
import com.weltavia.linker.db.GroupDao;
import com.weltavia.linker.model.GroupListModel;
import com.weltavia.linker.model.GroupModel;
import com.weltavia.linker.model.SimpleGroupModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;

import java.util.List;

/**
 * 联系人群组
 *
 */
public class ContactGroupActivity extends HHBaseListViewActivity<SimpleGroupModel> {
    /**
     * Created and registered in loadActivityInfo and unregistered in onDestroy, so any local
     * "group_change" broadcast triggers onRefresh while this screen exists.
     */
    private MyBroadcastReceiver receiver;
    private IntentFilter mIntentFilter;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Request code for KeyWorldActivity, checked in onActivityResult.
     */
    private final int START_FOR_KEYWORLD = 10;
    /**
     * Keyword passed to getAllGroup on every load; it starts empty and is replaced by the search
     * screen's result.
     */
    private String keyWorld = "";
    /**
     * Set when the search screen is opened, so that onRestart stops refreshing on its own; the
     * keyword result instead reloads the page through onActivityResult.
     */
    private boolean is_search = false;

    @Override
    protected void loadActivityInfo() {
        // The search bar is inflated separately and added to the base top layout, which is made
        // vertical so the bar stacks under the existing title row.
        View topLayout = View.inflate(getPageContext(), R.layout.include_search_top, null);
        LinearLayout ll_top_search = (LinearLayout) HHViewHelper.getViewByID(topLayout, R.id.ll_top_search);
        getBaseTopLayout().setOrientation(LinearLayout.VERTICAL);
        getBaseTopLayout().addView(topLayout);
        setPageTitle(R.string.group);
        // Casts to the default top manager, so the base class must be using
        // HHDefaultTopViewManager here or this throws ClassCastException.
        HHDefaultTopViewManager hDefaultTopViewManager = (HHDefaultTopViewManager) getTopManager().getAvalibleManager();
        hDefaultTopViewManager.getMoreTextView().setText(R.string.add);
        hDefaultTopViewManager.getMoreTextView().setTextColor(getResources().getColor(R.color.white));
        // 5 dp is converted to pixels for the density of this device.
        int padding = HHDensityUtils.dip2px(getPageContext(), 5);
        hDefaultTopViewManager.getMoreTextView().setPadding(padding, padding, padding, padding);
        hDefaultTopViewManager.getMoreTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getPageContext(), GroupClassListActivity.class);
                startActivity(intent);
            }
        });
        ll_top_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_search = true;
                Intent intent = new Intent();
                intent.setClass(getPageContext(), KeyWorldActivity.class);
                startActivityForResult(intent, START_FOR_KEYWORLD);
            }
        });

        // Broadcasts go through LocalBroadcastManager, so only senders inside this app reach the
        // receiver.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getPageContext());
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("group_change");
        receiver = new MyBroadcastReceiver();
        mLocalBroadcastManager.registerReceiver(receiver, mIntentFilter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from any other screen, such as group creation, reloads the list so new or
        // changed groups show up.
        if (!is_search) {
            onRefresh();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocalBroadcastManager.unregisterReceiver(receiver);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the keyword screen changes the filter; a cancelled search
        // keeps the old keyword and list.
        if (requestCode == START_FOR_KEYWORLD && resultCode == RESULT_OK) {
            keyWorld = data.getStringExtra("key");
            // Reloads the page, so getListDataInThread runs again with the new keyWorld.
            onPageLoad();
        }
    }


    @Override
    protected List<SimpleGroupModel> getListDataInThread(int pageIndex) {
        // The server time saved after the last successful fetch; it is sent with the request and
        // replaced by the response's server_time on success.
        String get_group_time = UserInfoUtils.getUserInfo(getPageContext(), "get_group_time");
        HHLog.i("chh", "get_group_time==" + get_group_time);
        String result = GroupDataManager.getGroup(getPageContext(), get_group_time);
        int code = JsonParse.getResponceCode(result);
        // Parsed before the code check, but only read when the code is 100.
        GroupModel groupModel = HHModelUtils.getModel("code", "result", GroupModel.class, result);
        GroupDao groupDao = new GroupDao(getPageContext());
        // On code 100 the new server time is saved and any returned groups are written to the
        // database. Both branches return getAllGroup(keyWorld), so a failed request still shows
        // the groups stored earlier.
        if (code == 100) {
            UserInfoUtils.saveUserInfo(getPageContext(), "get_group_time", groupModel.getServer_time());
            List<GroupListModel> glist = groupModel.getGroups();
            if (glist != null && glist.size() > 0) {
                groupDao.saveGroup(glist);
            }
            return groupDao.getAllGroup(keyWorld);
        } else {
            return groupDao.getAllGroup(keyWorld);
        }
    }

    @Override
    protected BaseAdapter instanceAdapter(List<SimpleGroupModel> list) {
        GroupAdapter adapter = new GroupAdapter(getPageContext(), list);
        return adapter;
    }

    @Override
    protected int getPageSize() {
        return -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on header rows, such as the pull-to-refresh header, only finish the refresh.
        if (position < getPageListView().getHeaderViewsCount()) {
            getPageListView().onRefreshComplete();
        } else if (position <= getPageDataList().size() + getPageListView().getHeaderViewsCount() - 1) {
            Intent intent1 = new Intent(getPageContext(), ChatActivity.class);
            int chatType = 2;
            intent1.putExtra("chatType", chatType);
            // The group's em_id is sent to ChatActivity as the "userId" extra.
            String group_id = getPageDataList().get(position - getPageListView().getHeaderViewsCount()).getEm_id();
            intent1.putExtra("userId", group_id);

            //直接转发分享到另一个聊天列表
            String msg_id = getIntent().getStringExtra("forward_msg_id");
            // Without a forward id this is a plain chat open.
            if (TextUtils.isEmpty(msg_id)) {
                startActivity(intent1);
            } else {
                intent1.putExtra("forward_msg_id", msg_id);
                startActivity(intent1);
                // The same intent, still carrying forward_msg_id, is sent again as a local
                // "forward" broadcast after the chat starts. finish then closes this picker, so
                // Back does not return to it.
                intent1.setAction("forward");
                LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getPageContext());//获取本地的广播  
                mLocalBroadcastManager.sendBroadcast(intent1);//发送转发广播
                finish();
            }
        }
    }

}
