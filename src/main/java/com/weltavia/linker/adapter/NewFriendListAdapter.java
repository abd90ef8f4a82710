/*
 * Shows a list of invite messages, which are friend requests or applications to join a group, and
 * lets the user agree to each one. getView binds a row. For a friend request it starts a worker
 * thread that fetches the sender's profile and posts it to the handler. The handler caches that
 * profile in userInfoMap and fills the row only if the row still shows the same message. Tapping
 * the agree view tags it with the row's message and calls addFriend, which posts its result code
 * back to the handler. errorModel is written by the workers and read by the handler.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.domain.InviteMessage;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.data.GroupDataManager;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.db.ContactsDao;
import com.weltavia.linker.model.ContactListModel;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.UserInfoModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFriendListAdapter extends HHBaseAdapter<InviteMessage> {
    /**
     * Holds the model parsed from the last add-friend response. Rows and friend requests use the
     * profiles in userInfoMap instead.
     */
    private UserInfoModel infoModel;
    /**
     * Sender profiles keyed by getFrom() + "", written only by the handler's GET_USER_INFO branch
     * on a code of 100 and read by addFriend. A friend row whose profile has not arrived yet
     * cannot be agreed to.
     */
    private Map<String, UserInfoModel> userInfoMap = new HashMap<String, UserInfoModel>();
    /**
     * Set by either worker thread whenever a response code is 101. A later 101 response from
     * another request overwrites it before the toast reads it.
     */
    private ErrorModel errorModel;
    private static final int ADD_FRIEND = 1;
    private static final int GET_USER_INFO = 2;
    /**
     * Bound to the looper of the thread that builds the adapter, so the row views are only touched
     * there. msg.what selects the request type and msg.arg1 carries the server code: 100 is
     * success and 101 is a server error.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADD_FRIEND:
                    // Dismissed for every agree result, whatever the code, before the code is
                    // examined.
                    HHTipUtils.getInstance().dismissProgressDialog();
                    switch (msg.arg1) {
                        case 100:
                            //同意成功
                            TextView agreeTextView = (TextView) msg.obj;
                            // The view is disabled after its text changes, so the same row cannot
                            // send a second request until getView binds it again.
                            agreeTextView.setText(R.string.alread_friend_agree);
                            agreeTextView.setBackgroundResource(0);
                            agreeTextView.setEnabled(false);
                            ContactsDao dao = new ContactsDao(getContext());
                            ContactListModel contactListModel = new ContactListModel();

                            break;
                        case 101:
                            // The worker set errorModel before sending this message, so it
                            // normally holds this response's error.
                            HHTipUtils.getInstance().showToast(getContext(), errorModel.getMessage());
                            break;
                        case -1:
                            HHTipUtils.getInstance().showToast(getContext(), R.string.hh_net_error);
                            break;

                        default:
                            break;
                    }
                    break;
                case GET_USER_INFO:
                    switch (msg.arg1) {
                        case 100:
                            // This is the four-key map built in getUserInfo: name, avatar, info
                            // and model.
                            Map<String, Object> map = (Map<String, Object>) msg.obj;
                            TextView nameTextView = (TextView) map.get("name");
                            RoundedImageView imageView = (RoundedImageView) map.get("avatar");
                            // The avatar and nickname come from the profile carried in the message.
                            UserInfoModel info = (UserInfoModel) map.get("info");
                            // The profile is cached before the staleness check below. A reply for
                            // a row that has since scrolled away still makes that sender
                            // agreeable.
                            userInfoMap.put(((InviteMessage) map.get("model")).getFrom() + "", info);
                            // Compares by identity: getView tags the name view with the row's
                            // InviteMessage. Example: the view for row 0 is recycled for row 7
                            // before row 0's reply arrives. The tag is now row 7's message, so row
                            // 0's avatar and name are not drawn over row 7.
                            if (nameTextView.getTag() != map.get("model")) {
                                break;
                            }
                            HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, info.getAvatar(), imageView, true);
                            nameTextView.setText(info.getNickname());
                            break;

                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public NewFriendListAdapter(Context context, List<InviteMessage> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_new_friend_list, null);
            vh.photoImateView = (RoundedImageView) HHViewHelper.getViewByID(convertView, R.id.iv_photo);
            vh.nameTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_nick_name);
            vh.stateImateView = (ImageView) HHViewHelper.getViewByID(convertView, R.id.iv_state);
            vh.causeTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_cause);
            vh.agreeTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_agree);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        InviteMessage model = getList().get(position);

        // The tag is set before the fetch starts so that the handler can later tell whether this
        // view still belongs to this message.
        vh.nameTextView.setTag(model);
        // An empty group id marks a friend request. A group row shows the inviter image and group
        // name with no network call.
        if (TextUtils.isEmpty(model.getGroupId())) {
            // A new thread and request run on every bind of a friend row, even when the sender's
            // profile is already cached.
            getUserInfo(vh.nameTextView, vh.photoImateView, model);
        } else {
            HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, model.getGroupInviter(), vh.photoImateView, true);
            vh.nameTextView.setText(model.getGroupName());
        }
        vh.causeTextView.setText(model.getReason());
        // The listener keeps this position and reads the list at tap time, so the message sent is
        // whatever sits at that index when the tap happens.
        vh.agreeTextView.setOnClickListener(new MyOnClickListener(position, vh.agreeTextView));
        return convertView;
    }

    //信息
    private void getUserInfo(final TextView nickNameTextView, final RoundedImageView imageView, final InviteMessage model) {
        // The result goes back through the handler, because the views passed in cannot be updated
        // from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserDataManager.getUserInfo(getContext(), model.getFrom() + "");
                int code = JsonParse.getResponceCode(result);
                // Parsed even when the code is not 100.
                UserInfoModel info = HHModelUtils.getModel("code", "result", UserInfoModel.class, result);
                HHLog.i("chh", "result ==" + result);
                // errorModel is replaced only on code 101. Other failure codes leave the previous
                // value in place.
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = handler.obtainMessage();
                msg.what = GET_USER_INFO;
                msg.arg1 = code;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", nickNameTextView);
                map.put("avatar", imageView);
                map.put("info", info);
                map.put("model", model);
                msg.obj = map;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Reads the current user's avatar and nickname on the calling thread, then sends the friend
     * request, or agrees to a group application, on a worker thread.
     */
    private void addFriend(final TextView agreeTextView) {
        final String userAvatar = UserInfoUtils.getUserInfo(getContext(), "avatar");
        final String userNickName = UserInfoUtils.getUserInfo(getContext(), "nickname");
        // A group row is an application to join that group: agreeing adds the applicant to it.
        final InviteMessage invite = (InviteMessage) agreeTextView.getTag();
        // The friend id is taken from the tapped row's fetched profile. A value that cannot be
        // parsed becomes 0.
        final UserInfoModel friendInfo = userInfoMap.get(invite.getFrom() + "");
        // A friend row whose profile is not in userInfoMap returns here without a request or a
        // message. Group rows go on without a cached profile.
        if (friendInfo == null && TextUtils.isEmpty(invite.getGroupId())) {
            return;
        }
        // friendInfo can be null here only for a group row, and the group branch does not use
        // friendId, so 0 is a harmless default.
        final int friendId = friendInfo == null ? 0 : WjhTypeChangeUtils.getInt(friendInfo.getId(), 0);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                // friendInfo is non-null in this branch, because the check above returned for
                // friend rows without a cached profile.
                if (TextUtils.isEmpty(invite.getGroupId())) {
                    result = UserDataManager.addFriend(getContext(), userNickName, userAvatar,
                            friendId, friendInfo.getNickname(), friendInfo.getAvatar());
                } else {
                    // A group applicant's profile is fetched here on the worker, because group
                    // rows never fill userInfoMap. If parsing gives null, empty strings are sent.
                    // An applicant id that cannot be parsed becomes 0.
                    UserInfoModel applicant = HHModelUtils.getModel("code", "result", UserInfoModel.class,
                            UserDataManager.getUserInfo(getContext(), invite.getFrom()));
                    result = GroupDataManager.addApplicantToGroup(getContext(), invite.getGroupId(),
                            WjhTypeChangeUtils.getInt(invite.getFrom(), 0),
                            applicant == null ? "" : applicant.getNickname(), applicant == null ? "" : applicant.getAvatar());
                }
                // This is the code of whichever request ran, friend or group, and it drives the
                // handler's ADD_FRIEND branch.
                int code = JsonParse.getResponceCode(result);
                // The add-friend response is kept in infoModel; rows do not read it.
                infoModel = HHModelUtils.getModel("code", "result", UserInfoModel.class, result);
                HHLog.i("chh", "result ==" + result);
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = handler.obtainMessage();
                msg.what = ADD_FRIEND;
                msg.arg1 = code;
                // The tapped agree view travels with the message so that the handler can mark it
                // as agreed.
                msg.obj = agreeTextView;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created once per inflated row and stored as that row's tag, so recycled rows skip the id
     * lookups.
     */
    private class ViewHolder {
        RoundedImageView photoImateView;
        TextView nameTextView;
        ImageView stateImateView;
        TextView causeTextView;
        TextView agreeTextView;
    }


    /**
     * A new instance is made on each bind, so posi always matches the row the view currently
     * shows.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private int posi;
        private TextView agreeTextView;

        public MyOnClickListener(int posi, TextView agreeTextView) {
            this.posi = posi;
            this.agreeTextView = agreeTextView;
        }

        @Override
        public void onClick(View v) {
            // addFriend reads the message from the view's tag, not from posi, so the tag must be
            // set first.
            agreeTextView.setTag(getList().get(posi));
            addFriend(agreeTextView);
        }
    }
}
