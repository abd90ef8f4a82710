/*
 * Shows a group's members in a list and lets users with the right stored type add members or
 * filter what is shown. getListDataInThread fetches the full member list, keeps it in memberModels
 * and returns it to the base class for display. The filter popup rebuilds the displayed page list
 * from memberModels, so filtering never fetches again. Adding members goes through
 * AddContactToGroupActivity, and its result raises the member count, which is stored locally, sent
 * to the group and shown in the title.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseListViewActivity;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.transmittedManger.GetTransmittedMessage;
import com.weltavia.chat.transmittedManger.SendTransmittedMessage;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.GroupMemberForLAdaper;
import com.weltavia.linker.data.GroupDataManager;
import com.weltavia.linker.db.GroupDao;
import com.weltavia.linker.model.GroupMemberModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberListActivity extends HHBaseListViewActivity<GroupMemberModel> {
    private boolean isDel = false;
    private GroupMemberForLAdaper adaper;
    /**
     * Request code that onActivityResult matches to recognise the add-member screen's reply.
     */
    private final int ADD_CONTACT_TO_GROUP = 10;
    /**
     * Member count shown in the title. It starts from the "count" extra and grows by the size of
     * each batch of members added.
     */
    private int count = 0;
    private String group_id = "";
    private GroupDao groupDao;
    private PopupWindow popupWindow;
    /**
     * Unfiltered member list from the last successful fetch. showMemberByType always rebuilds the
     * display from it, and it stays null until a fetch gets past the -1 check.
     */
    private List<GroupMemberModel> memberModels;
    @Override
    protected void loadActivityInfo() {
        // When the "count" extra is absent, getInt is handed 1 as its fallback.
        count = WjhTypeChangeUtils.getInt(getIntent().getStringExtra("count"), 1);
        setPageTitle(String.format(getString(R.string.group_member_count),count+""));
        group_id = getIntent().getStringExtra("userId");
        groupDao = new GroupDao(getPageContext());
        // The stored user type for this group, with 9 passed as the fallback. Only types 1 and 2
        // keep the add button visible below.
        int userType = WjhTypeChangeUtils.getInt(groupDao.getGroupUserTypet(group_id),9);
        HHDefaultTopViewManager defaultManager = ((HHDefaultTopViewManager) getTopManager()
                .getAvalibleManager());
        LinearLayout moreLayout = defaultManager
                .getMoreLayout();
        TextView addTextView = defaultManager.getMoreTextView();
        // 10 dp in pixels, halved for most padding. For example, 30 px on a 3.0 density screen
        // gives 15 px per side.
        int pad = HHDensityUtils.dip2px(getPageContext(),10f);
        addTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.group_member_add, 0);
        addTextView.setPadding(pad/2,pad/2,pad/2,pad/2);
        // The filter button is built in code and appended to the top bar's more layout, after the
        // add button.
        TextView orderTextView = new TextView(getPageContext());
        orderTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.group_member_order, 0);
        orderTextView.setPadding(pad/2, 0, pad, 0);
        LinearLayout.LayoutParams linearLayoutP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        orderTextView.setLayoutParams(linearLayoutP);
        moreLayout.addView(orderTextView);

        // Any other type, including the fallback 9, hides the add button, so the add screen cannot
        // be opened from here.
        if (userType != 1 && userType != 2) {
            addTextView.setVisibility(View.GONE);
        }
        addTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getPageContext(), AddContactToGroupActivity.class);
                intent.putExtra("userId" ,group_id);
                intent.putExtra("refresh", false);
                // The reply comes back to onActivityResult under ADD_CONTACT_TO_GROUP.
                startActivityForResult(intent, ADD_CONTACT_TO_GROUP);
            }
        });
        orderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopuWindows();
            }
        });
    }

    /**
     * Builds the filter popup on first use and reuses it afterwards, so the highlighted choice
     * survives between openings. Each option highlights itself, clears the other, applies its
     * filter and dismisses the window.
     */
    private void showPopuWindows(){
        if(popupWindow == null){
            View window = View.inflate(getPageContext(), R.layout.window_geoup_member_order,null);
            final TextView allUserTextView = (TextView) HHViewHelper.getViewByID(window,
                    R.id.tv_group_order_all_user);

            final TextView allMemberTextView = (TextView) HHViewHelper.getViewByID(window,
                    R.id.tv_group_order_all_member);
            popupWindow = new PopupWindow();
            popupWindow.setContentView(window);

            allUserTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allUserTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.add_click, 0);
                    allUserTextView.setTextColor(getResources().getColor(R.color.common_green));
                    allMemberTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    allMemberTextView.setTextColor(getResources().getColor(R.color.common_black));
                    // An empty type restores every fetched member.
                    GroupMemberListActivity.this.showMemberByType("");
                    popupWindow.dismiss();
                }
            });
            allMemberTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allMemberTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.add_click, 0);
                    allMemberTextView.setTextColor(getResources().getColor(R.color.common_green));
                    allUserTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    allUserTextView.setTextColor(getResources().getColor(R.color.common_black));
                    // Type "8" hides the members whose type is "8" and keeps all the rest.
                    GroupMemberListActivity.this.showMemberByType("8");
                    popupWindow.dismiss();
                }
            });

            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setAnimationStyle(R.style.hh_window_down_anim);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.item_bg));
            popupWindow.setBackgroundDrawable(dw);
        }
        // Drops the popup directly below the top bar with no offset.
        popupWindow.showAsDropDown(getBaseTopLayout(), 0, 0);
    }

    /**
     * Clears the displayed list and refills it from memberModels: every entry for an empty type,
     * otherwise only those whose type differs. For example, members typed "1", "8", "8" filtered
     * by "8" leave one row. The same list object is refilled, so notifying the adapter is enough
     * to redraw.
     */
    private void showMemberByType(String type){
        if(getPageDataList() != null){
            getPageDataList().clear();
            if (TextUtils.isEmpty(type)){
                getPageDataList().addAll(memberModels);
            }else {
                for(GroupMemberModel model :memberModels){
                    if(!type.equals(model.getType())){
                        getPageDataList().add(model);
                    }
                }
            }
            adaper.notifyDataSetChanged();
        }
    }

    /**
     * Ignores pageIndex and loads the whole member list in one request. A response code of -1
     * returns null to the base class and leaves memberModels from any earlier fetch untouched.
     */
    @Override
    protected List<GroupMemberModel> getListDataInThread(int pageIndex) {
        String jsonResult = GroupDataManager.getGroupMember(getPageContext(), group_id);
        if (JsonParse.getResponceCode(jsonResult) == -1) {
            return null;
        }
        memberModels = new ArrayList<>();
        memberModels = HHModelUtils.getModelList("code", "result",
                GroupMemberModel.class, jsonResult);
        return memberModels;
    }

    /**
     * Acts only on a RESULT_OK reply to ADD_CONTACT_TO_GROUP. The "list" extra holds the added
     * members. For example, a count of 5 plus 3 added makes 8, which is written to the group's
     * row, sent to the group as GROUP_COUNT, shown in the title, and the three rows are appended
     * to the display.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case ADD_CONTACT_TO_GROUP:
                        List<GroupMemberModel> addList = (List<GroupMemberModel>) data.getSerializableExtra("list");
                        count = count + addList.size();
                        groupDao.editGroupCount(group_id, count+"");
                        SendTransmittedMessage.sendMessage(group_id, getPageContext(), GetTransmittedMessage.Action.GROUP_COUNT, count+"");
                        setPageTitle(String.format(getString(R.string.group_member_count),count+""));
                        getPageDataList().addAll(addList);
                        adaper.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected BaseAdapter instanceAdapter(List<GroupMemberModel> data) {
        // The adapter is kept in a field so that filtering and additions can call
        // notifyDataSetChanged on it. It also receives the group id and the base parent layout.
        adaper = new GroupMemberForLAdaper(getPageContext(),data,group_id,getBaseParentLayout());
        return adaper;
    }

    @Override
    protected int getPageSize() {
        return -1;
    }

    /**
     * List positions count header rows first. A tap on a header only ends the refresh. A tap on a
     * data row opens that member's detail: with one header and five members, positions 1 to 5 map
     * to indexes 0 to 4. Higher positions, such as a footer, are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < getPageListView().getHeaderViewsCount()) {
            getPageListView().onRefreshComplete();
            return;
        }
        if( position <= getPageDataList().size() + getPageListView().getHeaderViewsCount()-1) {
            Intent intent =new Intent();
            intent.setClass(getPageContext(), LinkerUserDetailActivity.class);
            intent.putExtra("id", getPageDataList().get(position - getPageListView().getHeaderViewsCount()).getUser_id());
            startActivity(intent);
        }
    }

}
