/*
 * Filters locally stored contacts and groups by a keyword and shows the matches in two sections.
 * onPageLoad starts a worker thread that loads every group and contact from ContactsDao into model
 * and then filters them. The filter step refills the shared contactsList and groupList in place
 * and posts GET_ALL_DATA. The handler for that message picks the load state, toggles each
 * section's visibility and creates or refreshes the adapters. The search bar's more button reruns
 * only the filter against the cached model, reading the current text from the bar.
 */
package com.weltavia.linker.activity;

import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseDataActivity;
import com.weltavia.baseui.imp.HHTopViewManagerImp;
import com.weltavia.baseui.manger.HHSearchTopViewManager;
import com.weltavia.baseui.manger.HHUiTopManager;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.WjhSearchContactAdapter;
import com.weltavia.linker.adapter.WjhSearchGroupAdapter;
import com.weltavia.linker.db.ContactsDao;
import com.weltavia.linker.model.ContactListModel;
import com.weltavia.linker.model.GroupAndContactsModel;
import com.weltavia.linker.model.SimpleGroupModel;

import java.util.ArrayList;
import java.util.List;

public class WjhSearchResultActivity extends HHBaseDataActivity{

    /**
     * Message code posted after filtering; processHandlerMsg handles no other value.
     */
    private final static int GET_ALL_DATA = 0;
    private LinearLayout contactsLayout,chatGroupLayout;
    private TextView contactsTextView,chateGroupTextView;

    /**
     * Starts as the "keyWords" extra and is replaced by the bar's trimmed text on each filter run.
     */
    private String keyWords = "";

    private ListView contactsListView,chateGroupListView;

    /**
     * Both lists are created once in initOnCreate and handed to the adapters; they must be cleared
     * and refilled, never reassigned, or notifyDataSetChanged would refresh a stale list.
     */
    private List<ContactListModel> contactsList;

    private List<SimpleGroupModel> groupList;

    /**
     * Null until the first load thread finishes.
     */
    private GroupAndContactsModel model;

    private WjhSearchContactAdapter adapter;

    private WjhSearchGroupAdapter groupAdapter;

    @Override
    public void onPageLoad() {
        getPageAllData();
    }

    @Override
    public boolean initOnCreate() {
        keyWords = getIntent().getStringExtra("keyWords");
        contactsList = new ArrayList<>();
        groupList = new ArrayList<>();
        HHTopViewManagerImp manager = getTopManager().getAvalibleManager();
        if(manager instanceof HHSearchTopViewManager){
            HHSearchTopViewManager defaultTopViewManager = (HHSearchTopViewManager) manager;
            defaultTopViewManager.getKeyEditText().setText(keyWords);
            defaultTopViewManager.setOnMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The filter needs the cached model, so a tap before the first load finishes
                    // does nothing.
                    if(model != null){
                        changeLoadState(HHLoadState.LOADING);
                        getPageDataBySearchKeyWords();
                    }
                }
            });
        }
        return false;
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(),R.layout.activity_wjh_search_result,null);
        contactsLayout = (LinearLayout)getViewByID(view,R.id.ll_wjh_sr_contacts);
        contactsTextView = (TextView)getViewByID(view,R.id.tv_wjh_sr_more_contacts);
        contactsListView = (ListView)getViewByID(view,R.id.lv_wjh_sr_contacts);
        chatGroupLayout = (LinearLayout)getViewByID(view,R.id.ll_wjh_sr_group_chat);
        chateGroupTextView = (TextView)getViewByID(view,R.id.tv_wjh_sr_group_chat);
        chateGroupListView = (ListView)getViewByID(view,R.id.lv_wjh_sr_chat_group);
        return view;
    }

    @Override
    public void initValues() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    protected void initTopLayout() {
        getTopManager().showTopView(HHUiTopManager.TopMode.SEARCH);
    }

    private void getPageAllData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database read happens off the main thread, and the filter then runs on this
                // same worker thread.
                model = new ContactsDao(getPageContext()).getAllGroupAndContacts();
                getPageDataBySearchKeyWords();
            }
        }).start();
    }

    private void getPageDataBySearchKeyWords(){
        HHTopViewManagerImp manager = getTopManager().getAvalibleManager();
        if(manager instanceof HHSearchTopViewManager){
            HHSearchTopViewManager defaultTopViewManager = (HHSearchTopViewManager) manager;
            keyWords = defaultTopViewManager.getKeyEditText().getText().toString().trim();
        }
        // drop the results of the previous search
        contactsList.clear();
        groupList.clear();
        // The size check runs before each match test and lets one more match in while the list
        // holds five, so once six are held the loop breaks: at most six per section.
        for(int i = 0;i < model.getContactList().size(); i++){
            if(contactsList.size() <= 5) {
                // Matches on remark or nickname by case-sensitive substring; an empty keyword
                // matches every entry, so the first six contacts are kept.
                if (model.getContactList().get(i).getMark().contains(keyWords) || model.getContactList().get(i).getFriend_nickname().contains(keyWords)) {
                    contactsList.add(model.getContactList().get(i));
                }
            }else{
                break;
            }
        }
        for(int i=0;i<model.getGroupList().size();i++){
            if(groupList.size() <= 5) {
                // Groups match on name only, with the same six-item cap.
                if (model.getGroupList().get(i).getName().contains(keyWords)) {
                    groupList.add(model.getGroupList().get(i));
                }
            }else{
                break;
            }
        }

        // After a load this runs on the worker thread, so views are touched only in
        // processHandlerMsg.
        sendHandlerMessage(GET_ALL_DATA);
    }

    @Override
    public void processHandlerMsg(Message msg) {
        switch (msg.what){
            case GET_ALL_DATA:
                // When both lists are empty the no-data state is shown and sections and adapters
                // are left as they were; otherwise each section is hidden when its own list is
                // empty.
                if(contactsList.size() == 0 && groupList.size() == 0){
                    changeLoadState(HHLoadState.NODATA);
                }else{
                    changeLoadState(HHLoadState.SUCCESS);
                    if(contactsList.size() == 0){
                        contactsLayout.setVisibility(View.GONE);
                    }else{
                        contactsLayout.setVisibility(View.VISIBLE);
                    }
                    // Each adapter is built on the first non-empty result and only notified
                    // afterwards, since it holds the same list object that the filter refills.
                    if(adapter == null) {
                        adapter = new WjhSearchContactAdapter(getPageContext(), contactsList);
                        contactsListView.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                    if(groupList.size() == 0){
                        chatGroupLayout.setVisibility(View.GONE);
                    }else{
                        chatGroupLayout.setVisibility(View.VISIBLE);
                    }
                    if(groupAdapter == null) {
                        groupAdapter = new WjhSearchGroupAdapter(getPageContext(), groupList);
                        chateGroupListView.setAdapter(groupAdapter);
                    }else{
                        groupAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:break;
        }
    }


}
