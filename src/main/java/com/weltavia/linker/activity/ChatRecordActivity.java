/*
 * Lists the text messages of one chat conversation and filters them by a search keyword. The first
 * page load shows an empty success state without reading anything. After that, the search bar's
 * more button or the Enter key stores the keyword and moves the page into loading.
 * getListDataInThread builds the full text list from the conversation named by the "username"
 * extra once, caches it, and returns either all of it or only the entries whose text contains the
 * keyword. Tapping a row opens the chat at that message's index in the conversation.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.weltavia.baseui.activity.HHBaseListViewActivity;
import com.weltavia.baseui.manger.HHSearchTopViewManager;
import com.weltavia.baseui.manger.HHUiTopManager;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.easeui.domain.EaseUser;
import com.weltavia.easeui.utils.EaseUserUtils;
import com.weltavia.linker.adapter.ChatRecordAdapter;
import com.weltavia.linker.model.ChatRecordModel;
import com.weltavia.linker.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc：聊天记录界面
 */
public class ChatRecordActivity extends HHBaseListViewActivity<ChatRecordModel> {
    /**
     * All messages of the conversation in their original order; the indices stored in each model
     * refer to this list.
     */
    private List<EMMessage> baseList;
    /**
     * Cached text-message rows built on the first data load and reused for every later search;
     * null means not yet built.
     */
    private List<ChatRecordModel> textList;
    /**
     * Current search keyword. Empty means no filter, and it starts empty.
     */
    private String key = "";
    private boolean is_first = true;

    @Override
    protected void initTopLayout() {
        getTopManager().showTopView(HHUiTopManager.TopMode.SEARCH);
    }

    @Override
    public void onPageLoad() {
        // The first call skips the base class loading, so the list stays empty until the user
        // searches.
        if (is_first) {
            changeLoadState(HHLoadState.SUCCESS);
            is_first = false;
        } else {
            super.onPageLoad();
        }
    }

    @Override
    protected void loadActivityInfo() {

    }

    @Override
    public void initListeners() {
        super.initListeners();
        final HHSearchTopViewManager topViewManager = (HHSearchTopViewManager) getTopManager().getAvalibleManager();
        topViewManager.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                key = topViewManager.getKeyEditText().getText().toString();
                // Both the button and the Enter key read the keyword at the moment of the action,
                // then move the page into the loading state.
                changeLoadState(HHLoadState.LOADING);
            }
        });

        //软键盘监听
        topViewManager.getKeyEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    key = topViewManager.getKeyEditText().getText().toString();
                    changeLoadState(HHLoadState.LOADING);
                }
                // Returning false leaves the key event unconsumed, so the edit text still gets its
                // normal Enter handling.
                return false;
            }
        });
    }


    @Override
    protected List<ChatRecordModel> getListDataInThread(int pageIndex) {
        if (textList == null) {
            getallList();
        }
        List<ChatRecordModel> list;
        // An empty keyword returns the cached list itself rather than a copy. A non-empty one
        // returns a new list of case-sensitive substring matches in original order, and rows with
        // empty text never match.
        if (TextUtils.isEmpty(key)) {
            list = textList;
        } else {
            list = new ArrayList<>();
            for (ChatRecordModel model : textList
                    ) {
                if (!TextUtils.isEmpty(model.getMessage()) && model.getMessage().contains(key)) {
                    list.add(model);
                }
            }
        }
        return list;
    }

    @Override
    protected BaseAdapter instanceAdapter(List<ChatRecordModel> list) {
        return new ChatRecordAdapter(getPageContext(), list);
    }

    @Override
    protected int getPageSize() {
        // -1 is returned in place of a real page size; the data method always returns the whole
        // filtered list in one call.
        return -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows below the header count are pull-to-refresh headers. Tapping one just ends any
        // refresh, and taps past the last data row are ignored.
        if (position < getPageListView().getHeaderViewsCount()) {
            getPageListView().onRefreshComplete();
        } else if (position <= getPageDataList().size() + getPageListView().getHeaderViewsCount() - 1) {
            Intent intent = new Intent();
            intent.setClass(getPageContext(), ChatActivity.class);
            // Subtracting the header count turns the list position into a data index. For example,
            // with one header, position 3 is data row 2. Its lastPosition is the index in the full
            // conversation, not in the filtered list.
            int lastposition = getPageDataList().get(position - getPageListView().getHeaderViewsCount()).getLastPosition();//倒是用户点击的聊天内容的位置
            Log.i("cyb", "lastposition==" + lastposition);

            intent.putExtra("position", lastposition);
            intent.putExtra("userId", getIntent().getStringExtra("username"));
            startActivity(intent);
        }
    }

    /**
     * 根据当前用户和对方用户，获得聊天中的消息
     */
    private void getallList() {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(getIntent().getStringExtra("username"));
        baseList = conversation.getAllMessages();
        textList = new ArrayList<>();
        String nick_name = UserInfoUtils.getUserInfo(getPageContext(), "nickname");
        String avatar = UserInfoUtils.getUserInfo(getPageContext(), "avatar");
        String user_id = UserInfoUtils.getUserInfo(getPageContext(), "id");
        for (int i = 0; i < baseList.size(); i++) {
            EMMessage message = baseList.get(i);
            // Only text messages become rows, but i still counts every message, so a text message
            // after two images gets lastPosition 2.
            if (baseList.get(i).getType() == EMMessage.Type.TXT) {
                ChatRecordModel model = new ChatRecordModel();
                EaseUser user = EaseUserUtils.getUserInfo(message.getFrom());//会话中好友
                // Own messages take the name and avatar from the saved login info. Others take
                // them from the chat user lookup, and messages from senders that lookup cannot
                // find are left out.
                if (user_id.equals(message.getFrom())) {
                    model.setAvatar(avatar);
                    model.setNickname(nick_name);
                    model.setUser_id(message.getFrom());
                    EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                    model.setMessage(txtBody.getMessage());
                    model.setLastPosition(i);
                    model.setMsg_id(message.getMsgId());
                    Log.i("cyb", "getallList:getMsgTime== " + message.getMsgTime());
                    model.setTime(message.getMsgTime());
                    textList.add(model);
                } else if (user != null) {
                    model.setAvatar(user.getAvatar());
                    model.setNickname(user.getNick());
                    model.setUser_id(message.getFrom());
                    EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                    model.setMessage(txtBody.getMessage());
                    model.setLastPosition(i);
                    model.setMsg_id(message.getMsgId());
                    Log.i("cyb", "getallList:getMsgTime== " + message.getMsgTime());
                    model.setTime(message.getMsgTime());

                    textList.add(model);
                }
            }
        }
    }
}
