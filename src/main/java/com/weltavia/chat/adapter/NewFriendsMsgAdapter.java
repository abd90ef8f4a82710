/*
 * Binds friend and group requests to item_new_friend_list rows. The shown name falls back to the
 * sender id when there is no nickname, and a request with a group id is formatted with the group's
 * name. The avatar loads through HHImageUtils, and only agreed requests show the agreed label.
 */
package com.weltavia.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.domain.InviteMessage;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;

import java.util.List;

/**
 * 好友申请和入群申请列表：头像、昵称（入群申请带群名）、理由，已同意的显示已同意
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {

    public NewFriendsMsgAdapter(Context context, int resource, List<InviteMessage> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout is fixed here; the resource passed to the constructor is not used for
            // rows.
            convertView = View.inflate(getContext(), R.layout.item_new_friend_list, null);
        }
        ImageView photoImageView = HHViewHelper.getViewByID(convertView, R.id.iv_photo);
        TextView nameTextView = HHViewHelper.getViewByID(convertView, R.id.tv_nick_name);
        TextView causeTextView = HHViewHelper.getViewByID(convertView, R.id.tv_cause);
        TextView agreeTextView = HHViewHelper.getViewByID(convertView, R.id.tv_agree);
        InviteMessage msg = getItem(position);
        // An empty or missing nickname falls back to the sender's id from getFrom.
        String name = TextUtils.isEmpty(msg.getNickName()) ? msg.getFrom() : msg.getNickName();
        if (!TextUtils.isEmpty(msg.getGroupId())) {
            // group_apply_user takes the user name first and the group name second; "Tom" and
            // "Hiking" fill them in that order.
            name = String.format(getContext().getString(R.string.group_apply_user), name, msg.getGroupName());
        }
        nameTextView.setText(name);
        causeTextView.setText(msg.getReason());
        // With refresh true, each bind skips the memory and disk copies and fetches the avatar
        // again, showing default_head until it arrives.
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, msg.getAvatar(), photoImageView, true);
        if (msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED) {
            agreeTextView.setVisibility(View.VISIBLE);
            agreeTextView.setText(R.string.alread_friend_agree);
            // Resource 0 removes any background the label view had.
            agreeTextView.setBackgroundResource(0);
        } else {
            // Rows are reused, so hiding the label here keeps an agreed row's label from appearing
            // on a pending request.
            agreeTextView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
