/*
 * Runs the search page: the keyword typed in the search top bar filters locally stored contacts
 * and group chats, and three shortcut rows pass the same keyword on to teacher, article and
 * direct-link searches. On the first Enter key or top-bar button press, a worker thread loads
 * every group and contact once into the model field; each later search filters that cached model
 * into contactsList and groupList. Results and direct-link replies come back as handler messages,
 * which processHandlerMsg turns into visibility changes, adapters or new activities.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.imp.HHTopViewManagerImp;
import com.weltavia.baseui.manger.HHSearchTopViewManager;
import com.weltavia.baseui.manger.HHUiTopManager;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.WjhSearchContactAdapter;
import com.weltavia.linker.adapter.WjhSearchGroupAdapter;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.db.ContactsDao;
import com.weltavia.linker.model.ContactListModel;
import com.weltavia.linker.model.GroupAndContactsModel;
import com.weltavia.linker.model.SimpleGroupModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.view.HHAtMostListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: WjhSearchActivity
 * @Description: 搜索主页
 */
public class WjhSearchActivity extends HHBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Values for msg.what, telling processHandlerMsg whether a message carries a direct-link reply
	 * or freshly filtered contact and group results.
	 */
	private static final int GET_DIRECT_URL=0;
	private static final int GET_ALL_DATA=1;
	private TextView chateGroupTextView;
	private HHAtMostListView chatGroupListView;
	private LinearLayout chatGroupLayout;
	private TextView contactsTextView;
	private HHAtMostListView contactsListView;
	private TextView directTextView;
	private LinearLayout contactsLayout;
	private LinearLayout defaultLinearLayout;
	private TextView findTeacherTextView;
	private TextView articleTextView;
	private ScrollView searchScrollView;
	private WjhSearchContactAdapter adapter;
	/**
	 * Filtered matches shown on this page; each search clears and refills them, and the contact
	 * adapter is built on this list instance once, so refilling it before notifyDataSetChanged
	 * updates the rows.
	 */
	private List<ContactListModel> contactsList;
	private List<SimpleGroupModel> groupList;
	/**
	 * Every contact and group loaded from ContactsDao; null until the first load finishes, which
	 * is what the key and button handlers test to choose between filtering and loading.
	 */
	private GroupAndContactsModel model;
	private WjhSearchGroupAdapter groupAdapter;
	/**
	 * Last trimmed search text; echoed into the three shortcut rows as the user types.
	 */
	private String keyWords="";
	private TextView searchArticleTextView;
	private LinearLayout searchArticleLayout;
	private LinearLayout searchDirectLayout;
	private TextView searchDirectTextView;
	private TextView searchTeacherTextView;
	private LinearLayout searchTeacherLayout;
	/**
	 * Set before the loading thread starts, so presses made while the load is still running start
	 * no second thread and, because model is still null, do nothing.
	 */
	private boolean isGetPageAllData=false;//是否获取过全部数据
	
	@Override
	public View initView() {
		View view=View.inflate(getPageContext(), R.layout.activity_wjh_search, null);
		defaultLinearLayout=(LinearLayout) getViewByID(view, R.id.ll_wjh_s_first);
		findTeacherTextView=(TextView) getViewByID(view, R.id.tv_wjh_s_teacher);
		articleTextView=(TextView) getViewByID(view, R.id.tv_wjh_s_article);
		directTextView=(TextView) getViewByID(view, R.id.tv_wjh_s_direct);
		searchScrollView=(ScrollView) getViewByID(view, R.id.scr_wjh_s_search);
		contactsLayout=(LinearLayout) getViewByID(view, R.id.ll_wjh_sr_contacts);
		contactsTextView=(TextView) getViewByID(view, R.id.tv_wjh_sr_more_contacts);
		contactsListView=(HHAtMostListView) getViewByID(view, R.id.lv_wjh_sr_contacts);
		chatGroupLayout=(LinearLayout) getViewByID(view, R.id.ll_wjh_sr_group_chat);
		chateGroupTextView=(TextView) getViewByID(view, R.id.tv_wjh_sr_group_chat);
		chatGroupListView=(HHAtMostListView) getViewByID(view, R.id.lv_wjh_sr_chat_group);
		searchArticleTextView=(TextView) getViewByID(view, R.id.tv_wjh_search_article);
		searchTeacherTextView=(TextView) getViewByID(view, R.id.tv_wjh_search_teacher);
		searchDirectTextView=(TextView) getViewByID(view, R.id.tv_wjh_search_direct);
		searchArticleLayout=(LinearLayout) getViewByID(view, R.id.ll_wjh_search_article);
		searchTeacherLayout=(LinearLayout) getViewByID(view, R.id.ll_wjh_search_teacher);
		searchDirectLayout=(LinearLayout) getViewByID(view, R.id.ll_wjh_search_direct);
		return view;
	}

	@Override
	public void initValues() {
		// Created once here so the same instances can be cleared and refilled by every search.
		contactsList=new ArrayList<ContactListModel>();
		groupList=new ArrayList<SimpleGroupModel>();
		final HHTopViewManagerImp manager = getTopManager().getAvalibleManager();
		// Listeners are attached only when the top bar is the search variant; otherwise typing and
		// pressing search do nothing here.
		if(manager instanceof HHSearchTopViewManager){
	   		 final HHSearchTopViewManager defaultTopViewManager = (HHSearchTopViewManager) manager;
	   		 defaultTopViewManager.getKeyEditText().addTextChangedListener(new TextWatcher() {
				
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {	
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// Runs on every edit, so the shortcut rows show the current trimmed text
						// even before any search has run.
						keyWords=defaultTopViewManager.getKeyEditText().getText().toString().trim();
						searchArticleTextView.setText(keyWords);//设置文章搜索关键字
						searchDirectTextView.setText(keyWords);
						searchTeacherTextView.setText(keyWords);
					}
				});
	   		
	   		 defaultTopViewManager.getKeyEditText().setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only the key-down half of Enter triggers a search, so one press runs one
					// search rather than two.
					if(keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN){//当点击搜索键时
						Log.i("fox", "search");
						// Users who are not logged in get the login prompt instead of a search.
						if(!UserInfoUtils.isLogin(getPageContext())){
							Intent intent=new Intent(getPageContext(), LoginTipActivity.class);
							startActivity(intent);
						}else{
							// Once the data is cached, searching is an in-memory filter on the UI
							// thread; otherwise the one-time load is started.
							if(model!=null){
								getPageDataBySearchKeyWords();
								return false;
							}							
							getPageAllData();
						}
					}
					// Returning false leaves the key event unconsumed, so the edit text still
					// handles it as usual.
					return false;
				}
			});
	   		 // The top bar's action button follows the same login check and load-or-filter choice
	   		 // as the Enter key.
	   		 defaultTopViewManager.setOnMoreClickListener(new View.OnClickListener() {
	   			
	   			@Override
	   			public void onClick(View v) {
	   				if(!UserInfoUtils.isLogin(getPageContext())){
						Intent intent=new Intent(getPageContext(), LoginTipActivity.class);
						startActivity(intent);
					}else{
						if(model!=null){
							getPageDataBySearchKeyWords();
							return;
						}
						getPageAllData();
					}
	   			}
	   		});
		}			
	
	}

	@Override
	public void initListeners() {
		findTeacherTextView.setOnClickListener(this);
		articleTextView.setOnClickListener(this);
		directTextView.setOnClickListener(this);
		searchArticleLayout.setOnClickListener(this);
		searchDirectLayout.setOnClickListener(this);
		searchTeacherLayout.setOnClickListener(this);
		// Both result lists share onItemClick, which tells them apart by the parent view id.
		contactsListView.setOnItemClickListener(this);
		chatGroupListView.setOnItemClickListener(this);
		contactsTextView.setOnClickListener(this);
		chateGroupTextView.setOnClickListener(this);
	}	
		
	
	@Override
	protected void initTopLayout() {
		getTopManager().showTopView(HHUiTopManager.TopMode.SEARCH);
	}
	
	/**
	 * 
	* @MethodName: getPageAllData
	* @Description: 获取全部数据
	 */
	private void getPageAllData() {
		if(!isGetPageAllData){
			isGetPageAllData=true;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The database read happens off the UI thread; the filter then runs on this
					// same worker thread and hands its result to the handler.
					model=new ContactsDao(getPageContext()).getAllGroupAndContacts();
					getPageDataBySearchKeyWords();
				}
			}).start();
		}
	}

	/**
	 * 
	* @MethodName: getPageDataBySearchKeyWords
	* @Description: 根据关键字在数据集合中查找
	 */
	private void getPageDataBySearchKeyWords() {
		// Clearing first means each search replaces the previous matches rather than adding to
		// them.
		contactsList.clear();//清空上次数据
		groupList.clear();
		HHTopViewManagerImp manager = getTopManager().getAvalibleManager();
		if(manager instanceof HHSearchTopViewManager){
	   		 HHSearchTopViewManager defaultTopViewManager=(HHSearchTopViewManager) manager;
	   		 // Re-reads the edit text so the filter uses its current content rather than the value
	   		 // last stored by the text watcher.
	   		 keyWords=defaultTopViewManager.getKeyEditText().getText().toString().trim();
		}
		// A contact matches when its mark or friend nickname contains the keyword, so an empty
		// keyword matches every contact. The size check runs before adding, so at most six matches
		// are kept: with five kept, 5<=5 lets a sixth in, then 6<=5 blocks the rest while the loop
		// still walks the whole list.
		for(int i=0;i<model.getContactList().size();i++){
			if(contactsList.size()<=5){
				if(model.getContactList().get(i).getMark().contains(keyWords)||model.getContactList().get(i).getFriend_nickname().contains(keyWords)){
					contactsList.add(model.getContactList().get(i));
				}
			}						
		}
		// Groups match on name only, with the same cap of six entries.
		for(int i=0;i<model.getGroupList().size();i++){
			if(groupList.size()<=5){
				if(model.getGroupList().get(i).getName().contains(keyWords)){
					groupList.add(model.getGroupList().get(i));
				}
			}
		}
		// The UI update happens in processHandlerMsg, which this message reaches through the
		// handler.
		sendHandlerMessage(GET_ALL_DATA);
	}

	/**
	 * 
	* @MethodName: getDirectUrl
	* @Description: 获取直达URL
	 */
	private void getDirectUrl() {
		// Reads the keyword itself instead of using the keyWords field; a blank keyword stops with
		// a hint toast before any request is made.
		HHTopViewManagerImp manager = getTopManager().getAvalibleManager();
		HHSearchTopViewManager defaultTopViewManager=(HHSearchTopViewManager) manager;
		final String keyWords=defaultTopViewManager.getKeyEditText().getText().toString().trim();
		if(TextUtils.isEmpty(keyWords)){
			HHTipUtils.getInstance().showToast(getPageContext(), R.string.hint_key);
			return;
		}
		// The progress dialog opened here is closed in processHandlerMsg, which dismisses it for
		// every message it handles.
		HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.searching);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String result=WjhDataManager.getDirectUrl(getPageContext(), keyWords);
				// The response code travels in arg1; the url goes into obj only when the code is
				// 100, so any other code leaves obj null.
				int code = JsonParse.getResponceCode(result);
				Message msg = getNewHandlerMessage();
				msg.what=GET_DIRECT_URL;
				msg.arg1=code;
				if(code==100){
					String url=JsonParse.getSpecifiedPara(result, "result", "url");
					msg.obj=url;
				}
				sendHandlerMessage(msg);
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=null;
		// Positions index straight into contactsList and groupList, the lists the two adapters
		// were built on.
		switch (parent.getId()) {
		case R.id.lv_wjh_sr_contacts://联系人
			intent=new Intent(getPageContext(), LinkerUserDetailActivity.class);
			intent.putExtra("id", contactsList.get(position).getFriend_id());
			startActivity(intent);
			break;
		case R.id.lv_wjh_sr_chat_group://群聊
			intent=new Intent(getPageContext(), ChatActivity.class);
			// chatType 2 with the group's em id is the same pair of extras that the
			// more-group-chats page sends to ChatActivity.
			intent.putExtra("chatType", 2);
			intent.putExtra("userId", groupList.get(position).getEm_id());
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		Intent intent=null;
		HHTopViewManagerImp manager = getTopManager().getAvalibleManager();
		HHSearchTopViewManager defaultTopViewManager=(HHSearchTopViewManager) manager;
		// The keyword is read fresh from the edit text on every click, so the shortcuts forward
		// exactly what is typed, trimmed.
		final String keyWords=defaultTopViewManager.getKeyEditText().getText().toString().trim();
		switch (v.getId()) {
		// The more links forward the whole cached contact or group list from model, not just the
		// filtered matches shown here.
		case R.id.tv_wjh_sr_more_contacts:
			intent=new Intent(getPageContext(), WjhSearchMoreContactsActivity.class);
			intent.putExtra("list", model.getContactList());
			startActivity(intent);
			break;
		case R.id.tv_wjh_sr_group_chat:
			intent=new Intent(getPageContext(), WjhSearchMoreGroupChatActivity.class);
			intent.putExtra("list", model.getGroupList());
			startActivity(intent);
			break;
		case R.id.ll_wjh_search_teacher:	
		case R.id.tv_wjh_s_teacher://搜索老师
			// Teacher and article searches refuse an empty keyword with a hint toast; the direct
			// search makes the same check inside getDirectUrl.
			if(TextUtils.isEmpty(keyWords)){
				HHTipUtils.getInstance().showToast(getPageContext(), R.string.hint_key);
				return;
			}
			intent = new Intent(getPageContext(),
					WjhSearchTeacherByKeyWordsActivity.class);
			intent.putExtra("keyWords", keyWords);
			startActivity(intent);
			break;
		case R.id.ll_wjh_search_article:
		case R.id.tv_wjh_s_article://搜索文章			
			if(TextUtils.isEmpty(keyWords)){
				HHTipUtils.getInstance().showToast(getPageContext(), R.string.hint_key);
				return;
			}
			intent = new Intent(getPageContext(),WjhSearchArticleActivity.class);
			intent.putExtra("keyWords", keyWords);
			startActivity(intent);
			break;
		case R.id.ll_wjh_search_direct:
		case R.id.tv_wjh_s_direct://搜索直达
			getDirectUrl();
			break;
		default:
			break;
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Dismissed for every message, so both the direct-link reply and the search results close
		// any open progress dialog.
		HHTipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case GET_ALL_DATA:
			// The first results replace the default shortcut panel with the results scroll view,
			// and later searches leave it that way.
			defaultLinearLayout.setVisibility(View.GONE);
			searchScrollView.setVisibility(View.VISIBLE);
			// A section with no matches is hidden entirely rather than shown empty.
			if(contactsList.size()==0){
				contactsLayout.setVisibility(View.GONE);
			}else{
				contactsLayout.setVisibility(View.VISIBLE);
			}
			// The contact adapter is created on the first result and only notified after that, so
			// the keyWords passed to its constructor are those of the first search.
			if(adapter==null){
				adapter=new WjhSearchContactAdapter(getPageContext(), contactsList,keyWords);
				contactsListView.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			if(groupList.size()==0){
				chatGroupLayout.setVisibility(View.GONE);
			}else{
				chatGroupLayout.setVisibility(View.VISIBLE);
			}
			// Unlike the contact adapter, the group adapter is rebuilt and reattached on every
			// result.
			groupAdapter=new WjhSearchGroupAdapter(getPageContext(), groupList);
			chatGroupListView.setAdapter(groupAdapter);
			break;
		case GET_DIRECT_URL:
			switch (msg.arg1) {
			// Code 100 opens the returned url in a web view titled with the direct-search string;
			// -1 gives a network error toast and every other code a search-failure toast.
			case 100:
				Intent intent=new Intent(getPageContext(), WebViewActivity.class);
				intent.putExtra("title", getString(R.string.direct));
				intent.putExtra("url", (String)msg.obj);
				startActivity(intent);
				break;
			case -1://网络异常
				HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
				break;
			default:
				HHTipUtils.getInstance().showToast(getPageContext(), R.string.search_fa);
				break;
			}
			break;
		default:
			break;
		}
	}
}
