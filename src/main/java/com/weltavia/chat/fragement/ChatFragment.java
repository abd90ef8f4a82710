/*
 * Adapts the shared chat screen to this app. The title comes from contact remarks or group names.
 * A tip text (chat_join_group for tourists, chat_add_friend for some single chats) leads to the
 * group page or to AddFriendActivity. Avatar, details and forward actions open the app's own
 * activities. Group details are started for a result, and an OK result also closes the chat.
 */
package com.weltavia.chat.fragement;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.weltavia.easeui.EaseConstant;
import com.weltavia.easeui.ui.EaseChatFragment;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.AddFriendActivity;
import com.weltavia.linker.activity.GroupDetailActvity;
import com.weltavia.linker.activity.GroupDetailAdminActvity;
import com.weltavia.linker.activity.GroupDetailNoJoinActivity;
import com.weltavia.linker.activity.LinkerUserDetailActivity;
import com.weltavia.linker.activity.SendToActivity;
import com.weltavia.linker.db.ContactsDao;
import com.weltavia.linker.db.GroupDao;
import com.weltavia.linker.model.GroupListModel;
import com.weltavia.linker.utils.UserInfoUtils;

import java.io.Serializable;

/**
 * 应用的聊天页：备注和群名作标题，头像、详情、游客入群、加好友、转发跳到应用页面
 */
public class ChatFragment extends EaseChatFragment {
    /**
     * The request code that ties onActivityResult to the group detail page.
     */
    private static final int REQUEST_GROUP_DETAIL = 1;

    @Override
    protected String getChatTitle() {
        if (chatType != EaseConstant.CHATTYPE_SINGLE) {
            // Example: a group g1 that is missing from GroupDao but has a group_model extra named
            // Hiking gets the title Hiking; with neither, the title is g1.
            String name = new GroupDao(getActivity()).getGroupName(toChatUsername);
            // A tourist's group is not in GroupDao: its name comes with the group_model extra.
            Serializable model = getActivity().getIntent().getSerializableExtra("group_model");
            if (TextUtils.isEmpty(name) && model instanceof GroupListModel) {
                name = ((GroupListModel) model).getName();
            }
            return TextUtils.isEmpty(name) ? toChatUsername : name;
        }
        // Single chats show the remark set for the contact, falling back to the parent's title
        // when it is empty.
        String mark = new ContactsDao(getActivity()).getMark(toChatUsername);
        return TextUtils.isEmpty(mark) ? super.getChatTitle() : mark;
    }

    @Override
    protected String getTipText() {
        if (isTourist) {
            return getString(R.string.chat_join_group);
        }
        // This needs fragment arguments; a missing friend_type, or the values 1 or 2, shows no
        // add-friend tip.
        String friendType = getArguments().getString("friend_type");
        if (chatType == EaseConstant.CHATTYPE_SINGLE && friendType != null && !"1".equals(friendType) && !"2".equals(friendType)) {
            return getString(R.string.chat_add_friend);
        }
        // null means this chat has no tip text.
        return null;
    }

    @Override
    protected void onTipClick() {
        if (isTourist) {
            // For a tourist the tip opens the group page, the same path as the details button;
            // otherwise it opens the add-friend page for this user.
            onEnterToChatDetails();
        } else {
            Intent intent = new Intent(getActivity(), AddFriendActivity.class);
            intent.putExtra("friend_id", toChatUsername);
            startActivity(intent);
        }
    }

    /**
     * 单聊看对方资料；群聊按身份进群详情，游客进入群页面
     */
    @Override
    protected void onEnterToChatDetails() {
        Intent intent = new Intent();
        if (chatType == EaseConstant.CHATTYPE_SINGLE) {
            onAvatarClick(toChatUsername);
            return;
        } else if (isTourist) {
            Serializable model = getActivity().getIntent().getSerializableExtra("group_model");
            // Without the group_model extra a tourist has nothing to show, so nothing opens.
            if (model == null) {
                return;
            }
            intent.setClass(getActivity(), GroupDetailNoJoinActivity.class);
            intent.putExtra("group_model", model);
            intent.putExtra("userId", toChatUsername);
        } else if ("1".equals(new GroupDao(getActivity()).getGroupUserTypet(toChatUsername))) {
            intent.setClass(getActivity(), GroupDetailAdminActvity.class);
            intent.putExtra("userId", toChatUsername);
        } else {
            intent.setClass(getActivity(), GroupDetailActvity.class);
            intent.putExtra("userId", toChatUsername);
        }
        startActivityForResult(intent, REQUEST_GROUP_DETAIL);
    }

    @Override
    protected void onAvatarClick(String username) {
        // Clicking one's own avatar, matched against the stored id, opens nothing.
        if (!username.equals(UserInfoUtils.getUserInfo(getActivity(), "id"))) {
            Intent intent = new Intent(getActivity(), LinkerUserDetailActivity.class);
            intent.putExtra("id", username);
            startActivity(intent);
        }
    }

    @Override
    protected void onForwardMessage(String msgId) {
        Intent intent = new Intent(getActivity(), SendToActivity.class);
        intent.putExtra("forward_msg_id", msgId);
        startActivity(intent);
    }

    /**
     * 退出或解散了群，聊天页随之关闭
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and results are left to the parent's handling above.
        if (requestCode == REQUEST_GROUP_DETAIL && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }
}
