/*
 * Lets the user pick contacts to add to an existing group whose id arrives in the EXTRA_USER_ID
 * extra. The list loader fetches the group's members from the server and the contacts from the
 * local table, and the adapter receives both lists. Tapping the title bar's add button posts the
 * flagged contacts to the group service on a worker thread. The result comes back through the
 * handler; on success an invite text goes to the group and the added members are returned to the
 * caller. A keyword screen opened from the search bar filters the loaded contacts in place.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.weltavia.baseui.activity.HHBaseListViewActivity;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.transmittedManger.SendTransmittedMessage;
import com.weltavia.easeui.EaseConstant;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.AddMemberToGroupAdapter;
import com.weltavia.linker.data.GroupDataManager;
import com.weltavia.linker.db.ContactsDao;
import com.weltavia.linker.model.ContactListModel;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.GroupMemberModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加联系人到群的界面
 *
 */
public class AddContactToGroupActivity extends HHBaseListViewActivity<ContactListModel> {
	private AddMemberToGroupAdapter adapter;
	private ErrorModel errorModel;
	/**
	 * Filled on the worker thread in addMemberToGroup and read on success to build the result
	 * intent.
	 */
	private List<GroupMemberModel> addList;//用户添加的名单
	private final int ADD_MEMEBER_TO_GROUP = 1;
	private final int START_FOR_KEY = 11;//根据关键字搜索
	/**
	 * Set by getListDataInThread; if the server lookup throws, it keeps its earlier value, which
	 * is null on the first load.
	 */
	private List<String> getMembers;//群成员
	/**
	 * Keyword searches filter from this list, not from the page list on screen.
	 */
	private List<ContactListModel> contactList;
	
	@Override
	protected void loadActivityInfo() {
		View view = View.inflate(getPageContext(), R.layout.include_search_top, null);
		addList = new ArrayList<GroupMemberModel>();
		LinearLayout ll_Search = (LinearLayout) HHViewHelper.getViewByID(view, R.id.ll_top_search);
		getBaseTopLayout().setOrientation(LinearLayout.VERTICAL);
		getBaseTopLayout().addView(view);
		setPageTitle(R.string.group);
		HHDefaultTopViewManager topViewManager = (HHDefaultTopViewManager)getTopManager().getAvalibleManager();
		topViewManager.getMoreTextView().setText(R.string.add);
		topViewManager.getMoreTextView().setTextColor(getResources().getColor(R.color.white));
		int padding = HHDensityUtils.dip2px(getPageContext(), 5);
		topViewManager.getMoreTextView().setPadding(padding, padding, padding, padding);
		topViewManager.getMoreTextView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(adapter != null){
					// Nothing happens before the adapter exists; with no checked contacts, a toast
					// asks the user to pick some.
					if(adapter.getCheckCount()>0){
						addMemberToGroup(getPageDataList());
					}else{
						HHTipUtils.getInstance().showToast(getPageContext(), R.string.add_friend_to_group);
					}
				}
			}
		});
		ll_Search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getPageContext(), KeyWorldActivity.class);
				startActivityForResult(intent, START_FOR_KEY);
			}

		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the server members and local contacts each time the activity comes back to the
		// foreground.
		onRefresh();
	}
	
	@Override
	protected List<ContactListModel> getListDataInThread(int pageIndex) {
		// pageIndex is ignored, so every call returns the full contact list.
		String groupId = getIntent().getStringExtra(EaseConstant.EXTRA_USER_ID);
		try {
			// Blocking server call; if it fails, the stack trace is printed and the contact list
			// is still loaded and returned.
			EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
			getMembers = group.getMembers();
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
		ContactsDao contactsDao = new ContactsDao(getPageContext());
		contactList = contactsDao.getContactList();

		return contactList;
	}

	@Override
	protected BaseAdapter instanceAdapter(List<ContactListModel> pageDataList) {
		adapter = new AddMemberToGroupAdapter(getPageContext(), pageDataList,getMembers);
		return adapter;
	}

	@Override
	protected int getPageSize() {
		return -1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == START_FOR_KEY){
			if(resultCode == RESULT_OK){
				// The keyword screen returns its text under the "key" extra, and only an OK result
				// filters the list.
				String key = data.getStringExtra("key");
				getContextByKeyWorld(key);
			}
		}
	}



	@Override
	public void processHandlerMsg(Message msg) {
		super.processHandlerMsg(msg);
		if(msg.what == ADD_MEMEBER_TO_GROUP){
			HHTipUtils.getInstance().dismissProgressDialog();
			// arg1 holds the parsed response code: 100 means success, 101 shows the message
			// already parsed into errorModel, and -1 shows a network error; other codes only
			// dismiss the dialog.
			switch (msg.arg1) {
				case -1:
					HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
					break;
				case 100:
					HHTipUtils.getInstance().showToast(getPageContext(), R.string.add_su);
					Intent intent = new Intent();
					intent.putExtra("list", (Serializable)addList);
					String grou_id = getIntent().getStringExtra(EaseConstant.EXTRA_USER_ID);
					String nick_name = UserInfoUtils.getUserInfo(getPageContext(),"nickname");
					// msg.obj holds the joined nicknames of the added contacts, e.g. "Ann、Bob" for
					// two picks, formatted with the current user's nickname into the invite sent
					// to the group.
					String textMsg = String.format(getString(R.string.invite), nick_name,msg.obj+"");
					SendTransmittedMessage.sendMessage(grou_id,getPageContext(),textMsg);
					// The caller receives the added GroupMemberModel list under the "list" extra.
					setResult(RESULT_OK,intent);
					finish();
					break;
				case 101:
					HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
					break;
			}
		}
	}

	/**
	 * 增加成员到群聊中
	 */
	private void addMemberToGroup(final List<ContactListModel> list){
		// Cleared before the thread starts, so a repeated add does not duplicate members.
		addList.clear();
		HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.adding, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String,Object> parameters = new HashMap<String,Object>();
				parameters.put("group_id", getIntent().getStringExtra(EaseConstant.EXTRA_USER_ID));
				String textmsg="";
				JSONArray arry = new JSONArray();
				for(ContactListModel model:list){
					if("1".equals(model.getIs_add())){
						JSONObject memberObj = new JSONObject();
						try {
							// Friend ids are sent as integers with 0 as the fallback, and every
							// new member is sent with is_tourist set to 0.
							memberObj.put("group_user_id", WjhTypeChangeUtils.getInt(model.getFriend_id(), 0));
							memberObj.put("group_user_nickname", model.getFriend_nickname());
							memberObj.put("group_user_avatar", model.getFriend_avatar());
							memberObj.put("is_tourist", 0);
							// Each nickname is followed by "、", so Ann and Bob give "Ann、Bob、";
							// the trailing mark is cut off below.
							textmsg = textmsg+model.getFriend_nickname()+"、";
							GroupMemberModel memberModel = new GroupMemberModel(model.getFriend_id(), model.getFriend_nickname(), model.getMark(), model.getFriend_avatar(), "9");
							addList.add(memberModel);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The object is added even if a put failed, so the array keeps one entry
						// per flagged contact.
						arry.put(memberObj);
					}
				}
				parameters.put("group_user", arry);
				String result = GroupDataManager.addMemberToGroup(getPageContext(), parameters);
				int code = JsonParse.getResponceCode(result);

				Message msg = getNewHandlerMessage();
				msg.what = ADD_MEMEBER_TO_GROUP;
				msg.arg1 = code;
				// With no contact flagged "1", textmsg is empty and this substring throws; the
				// click handler only calls here when the adapter reports a checked item.
				msg.obj = textmsg.substring(0, textmsg.length()-1);

				if (code == 101) {
					// Parsed on the worker thread before sending, so the handler can show the
					// server's message for code 101.
					errorModel = HHModelUtils.getModel("code", "result", ErrorModel.class, result);
				}
				sendHandlerMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 根据关键字搜索列表的内容
	 * @param key
	 */
	private void getContextByKeyWorld(String key){
		// Rebuilds the shown list by substring match on nickname or mark, e.g. key "an" keeps
		// "Ann" and "Dan"; an empty key keeps every contact.
		getPageDataList().clear();
		for(ContactListModel model:contactList){
			if(model.getFriend_nickname().contains(key)||model.getMark().contains(key)){
				getPageDataList().add(model);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
