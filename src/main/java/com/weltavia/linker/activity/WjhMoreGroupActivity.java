/*
 * Shows the groups of the type given in the intent extra "type" as a grid, and lets a logged-in
 * user open a group chat or join as a tourist. onPageLoad starts getMoreGroup, which fetches and
 * parses the groups on a worker thread into the list field. It then posts GET_MORE_GROUP so
 * processHandlerMsg can set the load state and attach the adapter. Item taps read from that same
 * list. Members go straight to ChatActivity, while non-members are added through addMemberToGroup,
 * whose result carries the tapped position back to the handler.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.weltavia.baseui.activity.HHBaseDataActivity;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.WjhClassroomAdapter;
import com.weltavia.linker.data.GroupDataManager;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.db.GroupDao;
import com.weltavia.linker.model.ContactListModel;
import com.weltavia.linker.model.GroupListModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WjhMoreGroupActivity extends HHBaseDataActivity implements AdapterView.OnItemClickListener
{

	private GridView gridView;

	private WjhClassroomAdapter adapter;

	/**
	 * Written by the load thread and read by item taps and the handler. Each load replaces it as a
	 * whole.
	 */
	private List<GroupListModel> list;

	/**
	 * Handler message code for a tourist-join result; GET_MORE_GROUP marks the list load result.
	 */
	private static final int ADD_MEMEBER_TO_GROUP = 1;
	private static final int GET_MORE_GROUP = 0;

	@Override
	public void onPageLoad()
	{
		getMoreGroup();
	}

	@Override
	public boolean initOnCreate()
	{
		setPageTitle(R.string.more_group);
		return false;
	}

	@Override
	public View initView()
	{
		View view = View.inflate(getPageContext(), R.layout.activity_wjh_more_group, null);
		gridView = (GridView) getViewByID(view, R.id.gv_wjh_mg);
		return view;
	}

	@Override
	public void initValues()
	{

	}

	@Override
	public void initListeners()
	{
		gridView.setOnItemClickListener(this);
	}

	private void getMoreGroup()
	{
		// The type is read on the calling thread before the worker starts.
		final String type = getIntent().getStringExtra("type");
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				String result = WjhDataManager.getMoreGroup(getPageContext(), type);

				// Assigned before the message is sent, so the handler sees the parsed list when it
				// builds the adapter.
				list = HHModelUtils.getModelList("code", "result", GroupListModel.class, result);
				int code = JsonParse.getResponceCode(result);
				Message msg = getNewHandlerMessage();
				msg.what = GET_MORE_GROUP;
				msg.arg1 = code;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A user who is not logged in is sent to MainActivity, and the tapped item is not acted
		// on.
		if (!UserInfoUtils.isLogin(getPageContext()))
		{
			Intent intent = new Intent(getPageContext(), MainActivity.class);
			startActivity(intent);
		}
		else
		{
			GroupDao groupDao = new GroupDao(getPageContext());
			// The grid has no header rows, so the position is used directly as the list index.
			GroupListModel model = list.get(position);
			String group_id = model.getEm_id();
			if (groupDao.isMemberOfGroup(model.getEm_id()))
			{
				Intent intent = new Intent(getPageContext(), ChatActivity.class);
				intent.putExtra("chatType", 2);
				intent.putExtra("userId", group_id);
				getPageContext().startActivity(intent);
			}
			else
			{
			    // Groups whose allow_tourist is "2" refuse tourists, so no join request is sent.
			    if("2".equals(model.getAllow_tourist())){
	                HHTipUtils.getInstance().showToast(getPageContext(), R.string.no_allow_tourist);
	                return;
	            }
				// This local list shadows the field and holds only the current user, built from
				// the saved profile.
				List<ContactListModel> list = new ArrayList<ContactListModel>();
				String user_id = UserInfoUtils.getUserInfo(getPageContext(), "id");
				String friend_nickname = UserInfoUtils.getUserInfo(getPageContext(), "nickname");
				String friend_avatar = UserInfoUtils.getUserInfo(getPageContext(), "avatar");
				String mark = "";
				String is_teacher = "";
				String type = "";
				String first_letter = "";
				ContactListModel userModel = new ContactListModel(user_id, friend_nickname, friend_avatar, mark,
						is_teacher, type, first_letter);
				list.add(userModel);
				// The position is passed along so the handler can find the same group when the
				// reply arrives.
				addMemberToGroup(list, group_id, position);
			}
		}
	}

	private void addMemberToGroup(final List<ContactListModel> list, final String group_id, final int posi)
	{
		HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.test_join_group, false);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Each contact is sent with is_tourist 1 under group_id. A friend id that cannot
				// be read as an int is sent as 0.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("group_id", group_id);

				JSONArray userArray = new JSONArray();

				JSONObject user;
				for (ContactListModel model : list)
				{
					user = new JSONObject();
					try
					{
						user.put("group_user_id", WjhTypeChangeUtils.getInt(
								model.getFriend_id(), 0));
						user.put("group_user_nickname", model.getFriend_nickname());
						user.put("group_user_avatar", model.getFriend_avatar());
						user.put("is_tourist", 1);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					userArray.put(user);
				}

				map.put("group_user", userArray);

				String result = GroupDataManager.addMemberToGroup(getPageContext(), map);
				int code = JsonParse.getResponceCode(result);

				Message msg = getHandler().obtainMessage();
				msg.what = ADD_MEMEBER_TO_GROUP;
				msg.arg1 = code;
				// arg2 carries the tapped position for the ADD_MEMEBER_TO_GROUP case.
				msg.arg2 = posi;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	@Override
	public void processHandlerMsg(Message msg)
	{
		// Runs for every message, including the list load, where no dialog was shown.
		HHTipUtils.getInstance().dismissProgressDialog();
		switch (msg.what)
		{
			case GET_MORE_GROUP:

				// -1 means the load failed and 100 means success; any other code is shown as no
				// data.
				switch (msg.arg1)
				{
					case -1:
						changeLoadState(HHLoadState.FAILED);
						break;
					case 100:
						changeLoadState(HHLoadState.SUCCESS);
						// A new adapter is built on each successful load, using the list the
						// worker thread just parsed.
						adapter = new WjhClassroomAdapter(getPageContext(), list);
						gridView.setAdapter(adapter);
						break;
					default:
						changeLoadState(HHLoadState.NODATA);
						break;
				}
				break;

			case ADD_MEMEBER_TO_GROUP:
				switch (msg.arg1)
				{
					case -1:
						HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
						break;
					case 100:
						Intent intent = new Intent(getPageContext(), ChatActivity.class);
						intent.putExtra("chatType", 2);
						// Indexes the current list, so this assumes the list has not been reloaded
						// since the tap.
						GroupListModel model = list.get(msg.arg2);
						intent.putExtra("userId", model.getEm_id());
						intent.putExtra("group_model", model);
						intent.putExtra("is_tourist", true);
						// The group id is saved as tourist_group_id before the chat opens in
						// tourist mode.
						UserInfoUtils.saveUserInfo(getPageContext(), "tourist_group_id", model.getEm_id());
						getPageContext().startActivity(intent);
						break;
					case 101:
						HHTipUtils.getInstance().showToast(getPageContext(), R.string.test_join_fa);
						break;
					default:
						break;
				}
				break;
		}

	}
}
