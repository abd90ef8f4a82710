/*
 * Shows the stored friend-invitation messages as one unpaged list and lets the user open them or
 * clear them all. The background load in getListDataInThread reads every invitation from
 * InviteMessgeDao and joins their sender ids into one comma-separated string. It fetches the
 * matching profiles through UserDataManager and copies nickname, avatar and friend id back onto
 * the messages by position. A tap opens the user detail page for agreed invitations and the
 * invitation detail page otherwise. The top bar's more button opens a popup whose first entry
 * deletes every stored invitation.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseListViewActivity;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.chat.adapter.NewFriendsMsgAdapter;
import com.weltavia.chat.db.InviteMessgeDao;
import com.weltavia.chat.domain.InviteMessage;
import com.weltavia.linker.R;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.imp.OnItemClickListenerForPop;
import com.weltavia.linker.model.NewFriendListModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.view.ShowPopupWindow;

import java.util.Arrays;
import java.util.List;

public class NewFriendListActivity extends HHBaseListViewActivity<InviteMessage> implements View.OnClickListener{
    private NewFriendsMsgAdapter adapter;
    /**
     * Created on the first background load and reused after that; the clear action in onClick also
     * goes through this instance.
     */
    private InviteMessgeDao inviteMessgeDao;
    /**
     * Invitations from the latest load; onItemClick reads each status from here by the same row
     * index it uses on the page data list.
     */
    private List<InviteMessage> list ;
    /**
     * Profiles returned for the joined sender ids, applied to list purely by index.
     */
    private List<NewFriendListModel> modelList;


    @Override
    protected void loadActivityInfo() {
        setPageTitle(getString(R.string.new_friend));
    }

    @Override
    public void initValues() {
        super.initValues();
        getPageListView().setDividerHeight(0);
        // The cast requires the page's top bar to be the default manager, whose more text view
        // becomes the menu button.
        HHDefaultTopViewManager manager = (HHDefaultTopViewManager)(getTopManager().getAvalibleManager());
        final TextView moreTextView = manager.getMoreTextView();
        moreTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.more_whirt, 0, 0, 0);
        moreTextView.setOnClickListener(this);

        // Saves an unread count of 0 through a local DAO, separate from the field that the loader
        // creates, so opening this page resets the count.
        InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getPageContext());
        inviteMessgeDao.saveUnreadMessageCount(0);

    }
    @Override
    protected List<InviteMessage> getListDataInThread(int pageIndex) {
        // Built lazily on the loader thread, so later reloads share one DAO.
        if (inviteMessgeDao == null) {
            inviteMessgeDao = new InviteMessgeDao(getPageContext());
        }
        list = inviteMessgeDao.getMessagesList();
        HHLog.i("chh","list.size=="+list.size());
        // With no invitations the server call is skipped and the empty list is returned as it is.
        if (list != null && list.size() != 0) {
            String ids = "";
            // Joins sender ids with commas between them and none at the end, e.g. senders a, b, c
            // give "a,b,c".
            for (int i = 0; i < list.size(); i++) {
                if ((list.size() - 1) == i) {
                    ids = ids + list.get(i).getFrom();
                } else {
                    ids = ids + list.get(i).getFrom() + ",";
                }
            }
            // A single sender still gets a trailing comma, so one id a is sent as "a,".
            if (list.size() == 1) {
                ids = ids + ",";
            }

            String result = UserDataManager.getFriendInfo(getPageContext(), ids);
            int code = JsonParse.getResponceCode(result);
            // Only response code 100 updates the messages; any other code leaves them with their
            // stored sender data.
            if (code == 100) {
                modelList = HHModelUtils.getModelList("code", "result", NewFriendListModel.class, result);
                // Pairs the i-th returned profile with the i-th invitation and also overwrites the
                // sender id with friend_id.
                for (int i = 0; i < modelList.size(); i++) {
                    InviteMessage model = list.get(i);
                    model.setNickName(modelList.get(i).getNickname());
                    model.setAvatar(modelList.get(i).getAvatar());
                    model.setFrom(modelList.get(i).getFriend_id());
                }

            }
        }
        return list;
    }

    @Override
    protected BaseAdapter instanceAdapter(List<InviteMessage> list) {
        adapter = new NewFriendsMsgAdapter(getPageContext(), 0, list);
        return adapter;
    }

    @Override
    protected int getPageSize() {
        // Returns -1; the loader ignores pageIndex and always returns the whole invitation list.
        return -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Skips header rows and anything past the last data row, e.g. with 1 header and 3 rows
        // only positions 1 to 3 pass, and they map to rows 0 to 2.
        if((position >= getPageListView().getHeaderViewsCount() && (position <= getPageDataList().size()-1 + getPageListView().getHeaderViewsCount()))){
            int posi =position-getPageListView().getHeaderViewsCount();
            // Agreed invitations open the user detail page flagged as coming from here; any other
            // status opens the invitation detail page and waits for a result.
            if (list.get(posi).getStatus() == InviteMessage.InviteMesageStatus.AGREED) {
                Intent intent = new Intent(getPageContext(), LinkerUserDetailActivity.class);
                intent.putExtra("id", ((InviteMessage) getPageDataList().get(posi)).getFrom());
                intent.putExtra("isFromNewFriend", true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getPageContext(), NewFriendDetailActivity.class);
                intent.putExtra("id", ((InviteMessage) getPageDataList().get(posi)).getFrom());
                intent.putExtra("cause",
                        ((InviteMessage) getPageDataList().get(posi)).getReason());
                intent.putExtra("model", list.get(posi));
                // Request code 1 is matched in onActivityResult.
                startActivityForResult(intent, 1);
            }
        }

    }

    @Override
    public void onClick(View v) {
        String[] typeArray = getResources().getStringArray(R.array.clear_apply_friend);
        // Popup entries come from a string array resource; this local list shadows the field of
        // the same name.
        List<String> list = Arrays.asList(typeArray);
         ShowPopupWindow showPopupWindow = new ShowPopupWindow(getPageContext(), list, new OnItemClickListenerForPop() {
            @Override
            public void onItemClicked(int position) {
                // Only the first entry acts: it deletes the stored invitations, empties the shown
                // data and switches the page to its no-data state.
                if (position == 0) {
                    inviteMessgeDao.cleanMessage();
                    getPageDataList().clear();
                    changeLoadState(HHLoadState.NODATA);
                }
            }
        });
        showPopupWindow.showAtLocation(getBaseParentLayout(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this page only when the detail page returns OK with isAgree true; any other
        // result keeps it open.
        if (resultCode == RESULT_OK && requestCode == 1 && data.getBooleanExtra("isAgree", false)) {
            finish();
        }
    }


}
