/*
 * Lists blocked contacts, each row showing an avatar, the contact's mark or else their nickname,
 * and a remove button. Tapping remove opens a confirm dialog. Confirming shows a progress dialog
 * and calls FriendsDataManager.delBlack on a new thread, which posts the response code to a
 * Handler. The handler closes the progress dialog. On success it calls ContactsDao.blackToFriend
 * and drops the row, or switches the activity to its empty state when the last row goes.
 */
package com.weltavia.linker.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.WjhBlackListActivity;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.data.FriendsDataManager;
import com.weltavia.linker.db.ContactsDao;
import com.weltavia.linker.imp.OnOptionDialogClickListener;
import com.weltavia.linker.model.ContactListModel;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.utils.DialogUtils;
import com.weltavia.linker.utils.JsonParse;

import java.util.List;

/**
 * @Description: 黑名单适配器
 */
public class WjhBlackListAdapter extends HHBaseAdapter<ContactListModel> {

    public WjhBlackListAdapter(Context context, List<ContactListModel> list) {
        super(context, list);
    }

    /**
     * Reuses convertView when one is given, reading its ViewHolder from the tag; otherwise it
     * inflates the row layout and stores a new holder as the tag, so view lookups run once per
     * inflated row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_wjh_black_list, null);
            viewHolder = new ViewHolder();
            viewHolder.avatarImageView = HHViewHelper.getViewByID(convertView, R.id.img_wjh_ibl);
            viewHolder.nameTextView = HHViewHelper.getViewByID(convertView, R.id.tv_wjh_ibl_name);
            viewHolder.removeTextView = HHViewHelper.getViewByID(convertView, R.id.tv_wjh_ibl_remove);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every call binds from the list entry at position, because a recycled view still shows
        // the data of its previous row.
        ContactListModel contactListModel = getList().get(position);
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, contactListModel.getFriend_avatar(), viewHolder.avatarImageView);
        // TextUtils.isEmpty treats null and "" alike, so a null or empty mark falls back to the
        // friend's nickname.
        if (TextUtils.isEmpty(contactListModel.getMark())) {
            viewHolder.nameTextView.setText(contactListModel.getFriend_nickname());
        } else {
            viewHolder.nameTextView.setText(contactListModel.getMark());
        }
        // A fresh listener is attached on each bind, so a recycled remove button always carries
        // the current position; each listener also owns its own Handler and errorModel.
        WjhBlackListAdapter.OnSingleClickListener onSingleClickListener = new WjhBlackListAdapter.OnSingleClickListener(position);
        viewHolder.removeTextView.setOnClickListener(onSingleClickListener);
        return convertView;
    }

    /**
     * Per-row click flow, keyed by the captured position: confirm dialog, then the background
     * delete, then the UI update on the handler.
     */
    private class OnSingleClickListener implements View.OnClickListener {

        private int position;

        public OnSingleClickListener() {
        }

        public OnSingleClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            showDalog();
        }

        /**
         * The first listener confirms and starts removal; the second only closes the dialog. The
         * confirm path dismisses first, so the option dialog is gone before the progress dialog
         * appears.
         */
        private void showDalog() {
            DialogUtils.showOptionDialog(getContext(), getContext().getString(R.string.cancel_black), new OnOptionDialogClickListener() {
                @Override
                public void onClick(final Dialog paramDialog, View paramView) {
                    paramDialog.dismiss();
                    removeBlack();
                }
            }, new OnOptionDialogClickListener() {
                @Override
                public void onClick(final Dialog paramDialog, View paramView) {
                    paramDialog.dismiss();
                }
            }, true);
        }

        /**
         * Runs the network call off the UI thread; handleMessage closes the progress dialog shown
         * here for any result code.
         */
        private void removeBlack() {
            HHTipUtils.getInstance().showProgressDialog(getContext(), R.string.removeing);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = FriendsDataManager.delBlack(getContext(), getList().get(position).getFriend_id());
                    int code = JsonParse.getResponceCode(result);
                    HHLog.i("chh", "cancelShielding result ===" + result);
                    // Only code 101 has its error body parsed; errorModel is written here on the
                    // worker thread and read by the handler in the same 101 branch.
                    if (code == 101) {
                        errorModel = JsonParse.getErrorModel(result);
                    }
                    // what = 1 marks a remove result and arg1 carries the raw response code,
                    // because the toasts and list changes must run on the handler's thread.
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = code;
                    handler.sendMessage(msg);
                }
            }).start();
        }

        /**
         * Built when the listener is created inside getView, so it binds to that thread's Looper
         * and handleMessage runs there.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                HHTipUtils.getInstance().dismissProgressDialog();
                switch (msg.what) {
                    case 1:
                        // -1 shows the network-error text, 100 applies the removal and 101 shows
                        // the server's message; any other code only closes the progress dialog.
                        switch (msg.arg1) {
                            case -1:
                                HHTipUtils.getInstance().showToast(getContext(), R.string.hh_net_error);
                                break;
                            case 100:
                                HHTipUtils.getInstance().showToast(getContext(), R.string.remove_su);
                                ContactsDao contactsDao = new ContactsDao(getContext());
                                contactsDao.blackToFriend(getList().get(position).getFriend_id());
                                // With one row left, the row is removed and the host switches to
                                // its NODATA state instead of redrawing the list; getContext()
                                // must be a WjhBlackListActivity or the cast throws.
                                if (getList().size() == 1) {
                                    getList().remove(position);
                                    //空页面用changeLoadState();自适应
                                    ((WjhBlackListActivity)getContext()).changeLoadState(HHLoadState.NODATA);
                                } else {
                                    getList().remove(position);
                                    notifyDataSetChanged();
                                }
                                break;
                            case 101:
                                //黑名单删除失败
                                HHTipUtils.getInstance().showToast(getContext(), errorModel.getMessage());
                                break;
                        }
                        break;
                }
            }
        };
        /**
         * Set only for code 101, by the worker thread, and read only in the matching 101 branch.
         */
        private ErrorModel errorModel;
    }

    /**
     * Holds the three row views, looked up once per inflated row.
     */
    private class ViewHolder {
        ImageView avatarImageView;
        TextView nameTextView;
        TextView removeTextView;
    }
}
