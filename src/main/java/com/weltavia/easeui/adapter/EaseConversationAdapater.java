/*
 * Binds each conversation in the list to one row view, reusing recycled views. The row's name and
 * avatar come from GroupDao for groups, from fixed resources for the ids -1 and -2, and otherwise
 * from the contact remark or the EaseUI user data. The last message gives the preview and the
 * time, and the SDK's unread count gives the badge.
 */
package com.weltavia.easeui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.easeui.domain.EaseUser;
import com.weltavia.easeui.utils.EaseSmileUtils;
import com.weltavia.easeui.utils.EaseUserUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.db.ContactsDao;
import com.weltavia.linker.db.GroupDao;
import com.weltavia.linker.utils.DateUtils;
import com.weltavia.linker.utils.UserInfoUtils;

import java.util.Date;
import java.util.List;

/**
 * 会话列表：头像、名称（备注、昵称或群名）、最后一条消息、时间、未读数
 */
public class EaseConversationAdapater extends ArrayAdapter<EMConversation> {

    public EaseConversationAdapater(Context context, int resource, List<EMConversation> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; a recycled view keeps its old content, so every
        // field below is set on every path.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.chat_row_conversation, null);
        }
        ImageView avatarImageView = HHViewHelper.getViewByID(convertView, R.id.chat_iv_avatar);
        TextView nameTextView = HHViewHelper.getViewByID(convertView, R.id.chat_tv_name);
        TextView messageTextView = HHViewHelper.getViewByID(convertView, R.id.chat_tv_message);
        TextView timeTextView = HHViewHelper.getViewByID(convertView, R.id.chat_tv_time);
        TextView unreadTextView = HHViewHelper.getViewByID(convertView, R.id.chat_tv_unread);
        EMConversation conversation = getItem(position);
        String id = conversation.conversationId();
        EMMessage lastMessage = conversation.getLastMessage();
        if (conversation.isGroup()) {
            GroupDao groupDao = new GroupDao(getContext());
            String name = groupDao.getGroupName(id);
            // A group with no stored name shows its id.
            nameTextView.setText(TextUtils.isEmpty(name) ? id : name);
            // group_default is the placeholder for groups; the avatar address comes from GroupDao.
            HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.mipmap.group_default, groupDao.getGroupAvatar(id), avatarImageView, true);
        } else if ("-1".equals(id) || "-2".equals(id)) {
            nameTextView.setText(R.string.chat_system_notice);
            avatarImageView.setImageResource(R.mipmap.logo);
        } else {
            String mark = new ContactsDao(getContext()).getMark(id);
            EaseUser user = EaseUserUtils.getUserInfo(id);
            if (!TextUtils.isEmpty(mark)) {
                nameTextView.setText(mark);
            } else {
                // With no remark, the nickname is filled in by EaseUserUtils.
                EaseUserUtils.setUserNick(id, nameTextView);
            }
            // An unknown user passes an empty address, with default_head as the placeholder.
            HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, user == null ? "" : user.getAvatar(), avatarImageView, true);
        }
        // An empty conversation clears both fields, so a recycled row shows no old text.
        if (lastMessage == null) {
            messageTextView.setText("");
            timeTextView.setText("");
        } else {
            // Text messages show their body through EaseSmileUtils; voice and all other types show
            // fixed labels.
            if (lastMessage.getType() == EMMessage.Type.TXT) {
                messageTextView.setText(EaseSmileUtils.getSmiledText(getContext(), ((EMTextMessageBody) lastMessage.getBody()).getMessage()));
            } else if (lastMessage.getType() == EMMessage.Type.VOICE) {
                messageTextView.setText(R.string.chat_msg_voice);
            } else {
                messageTextView.setText(R.string.chat_msg_other);
            }
            // The Chinese date format is used unless is_chinese is exactly 0, so a missing setting
            // means Chinese.
            boolean isChinese = !"0".equals(UserInfoUtils.getUserInfo(getContext(), "is_chinese"));
            timeTextView.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime()), isChinese));
        }
        int unread = conversation.getUnreadMsgCount();
        // Zero unread hides the badge; a count of 5 shows 5, and 150 shows 99+.
        unreadTextView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        unreadTextView.setText(unread > 99 ? "99+" : String.valueOf(unread));
        return convertView;
    }
}
