/*
 * Fills a list with one row per member of a group, showing the remark or nickname, the avatar and
 * a badge for the member's role. The viewer's own role in the group is read once from GroupDao
 * when the adapter is built, and each row uses it to decide whether to show an options button and
 * which integer tag to put on it. Tapping the button opens a popup at the bottom of the screen
 * whose entries depend on that tag. Choosing an entry runs a GroupDataManager call on a new
 * thread, which passes the result code to a Handler. The Handler dismisses the progress dialog,
 * shows a toast, sends group notices and updates the row in the adapter's list. Each listener
 * holds the list index it was bound with, and the worker thread and the Handler both use that
 * index.
 */
package com.weltavia.linker.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.transmittedManger.GetTransmittedMessage;
import com.weltavia.chat.transmittedManger.SendTransmittedMessage;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.GroupMemberListActivity;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.data.GroupDataManager;
import com.weltavia.linker.db.GroupDao;
import com.weltavia.linker.imp.OnItemClickListenerForPop;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.GroupMemberModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;
import com.weltavia.linker.view.ShowPopupWindow;

import java.util.Arrays;
import java.util.List;

public class GroupMemberForLAdaper extends HHBaseAdapter<GroupMemberModel> {

    /**
     * Anchor view for every popup this adapter opens.
     */
    private View parentView;
    /**
     * The viewer's own role code in this group. 9 matches the fallback passed to getInt in the
     * constructor, and role 9 hides the options button on every row.
     */
    private int userType = 9;
    /**
     * The logged-in user's id. It is compared with each row's user id so that an owner or admin
     * never gets options on their own row.
     */
    private String user_id = "";
    /**
     * Group id used for the three server calls and for the notices sent to the group.
     */
    private String group_id = "";
    private GroupDao groupDao;

    public GroupMemberForLAdaper(Context context, List<GroupMemberModel> list, String group_id, View parentView) {
        super(context, list);
        groupDao = new GroupDao(context);
        // The role is read only here, so a later change to the viewer's own role is not seen until
        // a new adapter is built.
        userType = WjhTypeChangeUtils.getInt(groupDao.getGroupUserTypet(group_id), 9);
        Log.i("cyb", "userType==" + userType);
        user_id = UserInfoUtils.getUserInfo(context, "id");
        this.parentView = parentView;
        this.group_id = group_id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflate only when there is no recycled row. The holder is kept in the view's tag so that
        // recycled rows skip the id lookups.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_group_member_for_l, null);
            holder = new ViewHolder();
            holder.imageView = HHViewHelper.getViewByID(convertView, R.id.img_group_member_l);
            holder.nameTextView = HHViewHelper.getViewByID(convertView, R.id.tv_group_member_name);
            holder.typeTextview = HHViewHelper.getViewByID(convertView, R.id.tv_group_member_type_for_l);
            holder.optionTextView = HHViewHelper.getViewByID(convertView, R.id.tv_group_member_type_for_l_oprion);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GroupMemberModel model = getList().get(position);

        // TextUtils.isEmpty treats null and "" alike, so a blank remark falls back to the
        // nickname.
        if(TextUtils.isEmpty(model.getMark())){
            holder.nameTextView.setText(model.getNickname());
        }else{
            holder.nameTextView.setText(model.getMark());
        }
        // Types "1", "2" and "8" get their own background and label. Any other value, including
        // null, gets the ordinary style, because "x".equals(null) is false.
        if ("1".equals(model.getType())) {
            holder.typeTextview.setBackgroundResource(R.drawable.shape_group_ower_bg);
            holder.typeTextview.setText(R.string.group_member_owner);
        } else if ("2".equals(getList().get(position).getType())) {
            holder.typeTextview.setBackgroundResource(R.drawable.shape_group_admin_bg);
            holder.typeTextview.setText(R.string.group_member_admin);
        } else if ("8".equals(getList().get(position).getType())) {
            holder.typeTextview.setBackgroundResource(R.drawable.shape_group_tourist_bg);
            holder.typeTextview.setText(R.string.group_member_tourist);
        } else {
            holder.typeTextview.setBackgroundResource(R.drawable.shape_group_ordinary_bg);
            holder.typeTextview.setText(R.string.group_member_ordinary);
        }
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, model.getAvatar(), holder.imageView);
        // A new listener is set on every bind, so a recycled row drops the index of the item it
        // showed before.
        OnSingleClickListener listener = new OnSingleClickListener(position);
        holder.optionTextView.setOnClickListener(listener);
        
        // 1: 群主, 2: 管理员, 8: 游客, 9: 普通成员
        switch (userType) {
		// For the owner the tag picks the popup menu: 2 for an admin (cancel-admin menu), 1 for a
		// tourist (remove only), 0 for anyone else (set-admin menu). In every branch that makes
		// the button visible, a tag is also set, which onClick then reads.
		case 1:
			if(user_id.equals(model.getUser_id())){
				holder.optionTextView.setVisibility(View.INVISIBLE);
			}else{
				holder.optionTextView.setVisibility(View.VISIBLE);
				if ("2".equals(getList().get(position).getType())) {
					holder.optionTextView.setTag(2);
		        }else if("8".equals(getList().get(position).getType())){
		        	holder.optionTextView.setTag(1);
		        }else {
		        	holder.optionTextView.setTag(0);
		        }
			}
			break;
		// An admin gets no options on the owner or on other admins. Tourists and ordinary members
		// both get tag 1, so an admin can only remove them.
		case 2:
			if(user_id.equals(model.getUser_id())){
				holder.optionTextView.setVisibility(View.INVISIBLE);
			}else{
				if ("1".equals(model.getType())) {
					holder.optionTextView.setVisibility(View.INVISIBLE);
		        } else if ("2".equals(getList().get(position).getType())) {
		        	holder.optionTextView.setVisibility(View.INVISIBLE);
		        } else if ("8".equals(getList().get(position).getType())){
		        	holder.optionTextView.setVisibility(View.VISIBLE);
		        	holder.optionTextView.setTag(1);
		        }else{
		        	holder.optionTextView.setVisibility(View.VISIBLE);
		        	holder.optionTextView.setTag(1);
		        }
			}
			break;
		// Tourists, ordinary members and any unknown role never see the options button.
		case 8:
			holder.optionTextView.setVisibility(View.INVISIBLE);
			break;
		case 9:
			holder.optionTextView.setVisibility(View.INVISIBLE);
			break;
		default:
			holder.optionTextView.setVisibility(View.INVISIBLE);
			break;
		}
        
        return convertView;
    }

    private class ViewHolder {
        RoundedImageView imageView;
        TextView nameTextView;
        TextView optionTextView;
        TextView typeTextview;
    }

    /**
     * Handles the options button for one row. posi is the list index captured at bind time and
     * stays 0 with the no-argument constructor. The three constants are the msg.what codes for the
     * Handler.
     */
    private class OnSingleClickListener implements View.OnClickListener {
        private int posi = 0;
        /**
         * Written on the worker thread when the code is 101, before the message is sent, so the
         * Handler's failure toast reads the error for this request.
         */
        private ErrorModel errorModel;
        private final int SET_AS_ADMIN = 1;
        private final int DEL_MEMBER = 2;
        private final int CANCEL_ADMIN = 3;

        public OnSingleClickListener() {
        }

        public OnSingleClickListener(int posi) {
            this.posi = posi;
        }

        @Override
        public void onClick(View v) {
            // The tag set in getView. Unboxing it picks the menu that showPopuWindows opens.
            int type = (Integer) v.getTag();
            showPopuWindows(type);
        }

        /**
         * Index 0 of every menu is removal. Any other index calls setAsAdmin when type is 0 and
         * cancelAdmin otherwise, so each string array must list the removal entry first. Example:
         * with tag 2, tapping index 1 calls cancelAdmin.
         */
        private void showPopuWindows(final int type) {
            String[] typeArray = null;
            List<String> clearList;
            if(type == 0){//不是管理员
        	typeArray = getContext().getResources().getStringArray(R.array.group_member_opeation);
            }else if(type == 1){//只能移除
        	typeArray = getContext().getResources().getStringArray(R.array.group_member_opeation_only_del);
            }else{//被踢的是普通管理员
        	typeArray = getContext().getResources().getStringArray(R.array.group_member_opeation_cancel);
            }
            // Arrays.asList gives a fixed-size list backed by typeArray.
            clearList = Arrays.asList(typeArray);
            ShowPopupWindow showPopupWindow = new ShowPopupWindow(getContext(), clearList, new OnItemClickListenerForPop() {

                @Override
                public void onItemClicked(int position) {
                    if (position == 0) {
                        delMember();
                    } else {
                    	if(type == 0){
                        setAsAdmin();
                    	}
                    	else {
                    	cancelAdmin();
                        }
                    }
                }
            });
            // The popup is centred at the bottom of the screen with no offset.
            showPopupWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

        // 设置为管理员
        private void setAsAdmin() {
            // The progress dialog shown here is dismissed in the SET_AS_ADMIN branch of the
            // Handler whatever the result code is.
            HHTipUtils.getInstance().showProgressDialog(getContext(), getContext().getString(R.string.shielding));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The call runs on its own thread, and only the result code and error are
                    // passed back. The UI is touched in the Handler.
                    String result = GroupDataManager.setAsMember(getContext(), group_id, getList().get(posi).getUser_id());
                    int code = JsonParse.getResponceCode(result);
                    if (code == 101) {
                        errorModel = JsonParse.getErrorModel(result);
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = SET_AS_ADMIN;
                    msg.arg1 = code;
                    handler.sendMessage(msg);
                }
            }).start();
        }

        // 踢人
        private void delMember() {
            // Same pattern as setAsAdmin. Here the worker also puts the member's nickname in
            // msg.obj.
            HHTipUtils.getInstance().showProgressDialog(getContext(), getContext().getString(R.string.shielding));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Target is the member at posi, read on the worker thread.
                    String result = GroupDataManager.existGroup(getContext(), group_id, getList().get(posi).getUser_id());
                    int code = JsonParse.getResponceCode(result);
                    if (code == 101) {
                        errorModel = JsonParse.getErrorModel(result);
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = DEL_MEMBER;
                    msg.arg1 = code;
                    msg.obj = getList().get(posi).getNickname();
                    handler.sendMessage(msg);
                }
            }).start();
        }

        // 撤销管理员
        private void cancelAdmin() {
            // Same pattern again. The success branch sets the member back to type "9".
            HHTipUtils.getInstance().showProgressDialog(getContext(), getContext().getString(R.string.shielding));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = GroupDataManager.cancelGroupAdmin(getContext(), group_id, getList().get(posi).getUser_id());
                    int code = JsonParse.getResponceCode(result);
                    if (code == 101) {
                        errorModel = JsonParse.getErrorModel(result);
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = CANCEL_ADMIN;
                    msg.arg1 = code;
                    msg.obj = getList().get(posi).getNickname();
                    handler.sendMessage(msg);
                }
            }).start();
        }

        /**
         * The no-argument Handler binds to the Looper of the thread that creates the listener.
         * That is the thread running getView, so handleMessage can change views and the adapter's
         * list.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each branch dismisses the progress dialog first, so it closes on success,
                // failure, no network and any other code.
                switch (msg.what) {
                    case SET_AS_ADMIN: // 设为管理员
                        HHTipUtils.getInstance().dismissProgressDialog();
                        switch (msg.arg1) {
                            // On success the promoted user gets a targeted type-change message
                            // with "2". Then the group gets a text formatted with the viewer's
                            // nickname and the target's nickname. The local type is set to "2" so
                            // the next bind shows the admin badge and gives the owner tag 2 for
                            // this row.
                            case 100: // 成功
                                HHTipUtils.getInstance().showToast(getContext(), R.string.set_su);
                                //通知被设置的人type类型改变
                                SendTransmittedMessage.sendMessage(getList().get(posi).getUser_id(), group_id, getContext(), GetTransmittedMessage.Action.GROUP_USERTYPE_CHANGE, "2");
                                //通知其他人此人被设置为管理员
                                String nick_name = UserInfoUtils.getUserInfo(getContext(), "nickname");
                                String textMsg = String.format(getContext().getString(R.string.set_admin),
                                        nick_name, getList().get(posi).getNickname());
                                SendTransmittedMessage.sendMessage(group_id, getContext(), textMsg);
                                //更新列表中该人的权限
                                getList().get(posi).setType("2");
                                notifyDataSetChanged();
                                break;
                            case 101: // 失败
                                // Relies on errorModel having been set by the worker for this
                                // code.
                                HHTipUtils.getInstance().showToast(getContext(), errorModel.getMessage());
                                break;
                            case -1: // 无网络
                                HHTipUtils.getInstance().showToast(getContext(), R.string.hh_net_error);
                                break;
                            default:
                                break;
                        }
                        break;
                    case DEL_MEMBER: // 移除群成员
                        HHTipUtils.getInstance().dismissProgressDialog();
                        switch (msg.arg1) {
                            // After the notice is sent, the member is removed at posi and the list
                            // is refreshed. Rows after posi then shift down one index.
                            case 100: // 成功
                                HHTipUtils.getInstance().showToast(getContext(), R.string.del_su);
                                //发布消息到群消息说该人已被移除群聊
                                String nick_name = UserInfoUtils.getUserInfo(getContext(), "nickname");
                                String textMsg = String.format(getContext().getString(R.string.del_member),
                                        nick_name, getList().get(posi).getNickname());
                                SendTransmittedMessage.sendMessage(group_id, getContext(), textMsg);
                                getList().remove(posi);
                                notifyDataSetChanged();
                                ((GroupMemberListActivity) getContext()).setResult(Activity.RESULT_OK);
                                break;
                            case 101: // 失败
                                HHTipUtils.getInstance().showToast(getContext(), errorModel.getMessage());
                                break;
                            case -1: // 无网络
                                HHTipUtils.getInstance().showToast(getContext(), R.string.hh_net_error);
                                break;
                            default:
                                break;
                        }
                        break;
                    case CANCEL_ADMIN: // 取消管理员
                        HHTipUtils.getInstance().dismissProgressDialog();
                        switch (msg.arg1) {
                            // Mirrors the set-admin success branch. The target gets type "9" in
                            // the targeted message and in the local list, so the badge goes back
                            // to ordinary and the owner's tag for this row becomes 0.
                            case 100: // 成功
                                HHTipUtils.getInstance().showToast(getContext(), R.string.cancel_shielding_su);
                                //通知被设置的人type类型改变
                                SendTransmittedMessage.sendMessage(getList().get(posi).getUser_id(), group_id, getContext(), GetTransmittedMessage.Action.GROUP_USERTYPE_CHANGE, "9");
                                //通知其他人此人管理员身份被取消
                                String cel_nick_name = UserInfoUtils.getUserInfo(getContext(), "nickname");
                                String cel_textMsg = String.format(getContext().getString(R.string.cancle_admin),
                                        cel_nick_name, getList().get(posi).getNickname());
                                SendTransmittedMessage.sendMessage(group_id, getContext(), cel_textMsg);
                                //更新列表中该人的权限
                                getList().get(posi).setType("9");
                                notifyDataSetChanged();
                                break;
                            case 101: // 失败
                                // Same failure path as the other two operations. The message comes
                                // from the error parsed on the worker thread.
                                HHTipUtils.getInstance().showToast(getContext(), errorModel.getMessage());
                                break;
                            case -1: // 无网络
                                // The shared no-network string, used for code -1. Any other code
                                // closes the dialog without a toast.
                                HHTipUtils.getInstance().showToast(getContext(), R.string.hh_net_error);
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
    }
}
