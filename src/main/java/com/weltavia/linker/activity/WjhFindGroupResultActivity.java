/*
 * Shows a paged list of groups found by a keyword or an id passed in the launching intent, and
 * lets the user open a group or join it. The base list activity asks getListDataInThread for each
 * page by index, and each page is parsed from the "code"/"result" response into GroupListModel
 * rows. Tapping a row checks the local group table. Members go to an admin or a regular detail
 * screen according to their stored user type. Non-members whose group allows it are added as a
 * tourist on a background thread, whose result processHandlerMsg turns into a navigation or a
 * toast.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.weltavia.baseui.activity.HHBaseListViewActivity;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.WjhFindGroupResultAdapter;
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

public class WjhFindGroupResultActivity extends HHBaseListViewActivity<GroupListModel>
{

	/**
	 * Created in initValues. Used on each tap to read the tapped group's membership and the user's
	 * type within it.
	 */
	private GroupDao groupDao;

	/**
	 * Handler message code that marks a tourist-join result.
	 */
	private static final int ADD_MEMEBER_TO_GROUP = 1;

	@Override
	protected void loadActivityInfo()
	{
		setPageTitle(R.string.group);
	}

	@Override
	public void initValues()
	{
		super.initValues();
		groupDao = new GroupDao(getPageContext());
	}

	@Override
	protected List<GroupListModel> getListDataInThread(int pageIndex)
	{
		// Both extras are read. If both are set, the id search runs second and its result replaces
		// the keyword result. If neither is set, result stays "" and is parsed as it is.
		String keyWords = getIntent().getStringExtra("keyWords");
		String id = getIntent().getStringExtra("id");

		String result = "";

		if (!TextUtils.isEmpty(keyWords))
		{
			result = WjhDataManager.searchGroupByKeyWords(getPageContext(), keyWords, pageIndex);
		}

		if (!TextUtils.isEmpty(id))
		{
			result = WjhDataManager.searchGroupByKeyId(getPageContext(), id, pageIndex);
		}

		List<GroupListModel> groupModels = HHModelUtils.getModelList("code", "result", GroupListModel.class, result);
		return groupModels;
	}

	@Override
	protected BaseAdapter instanceAdapter(List<GroupListModel> list)
	{
		return new WjhFindGroupResultAdapter(getPageContext(), list);
	}

	@Override
	protected int getPageSize()
	{
		// Each page holds up to 15 rows.
		return 15;
	}

	/**
	 * Sends a join request for every contact in list, each flagged with is_tourist 1, under
	 * group_id. The tapped model travels in msg.obj so the handler can open that group's screen
	 * without looking it up again.
	 */
	private void addMemberToGroup(final List<ContactListModel> list, final String group_id,
			final GroupListModel model)
	{
		HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.geting, false);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("group_id", group_id);

				JSONArray userArray = new JSONArray();

				JSONObject user;
				for (ContactListModel model : list)
				{
					user = new JSONObject();
					try
					{
						// A friend id that cannot be read as an int is sent as 0, the fallback
						// passed to getInt.
						user.put("group_user_id", WjhTypeChangeUtils.getInt(
								model.getFriend_id(), 0));
						user.put("group_user_nickname", model.getFriend_nickname());
						user.put("group_user_avatar", model.getFriend_avatar());
						user.put("is_tourist", 1);
					}
					catch (JSONException e)
					{
						// After a JSONException the partly filled object is still added to the
						// array.
						e.printStackTrace();
					}

					userArray.put(user);
				}

				map.put("group_user", userArray);

				String result = GroupDataManager.addMemberToGroup(getPageContext(), map);
				// The handler acts on -1, 100 and 101 and ignores any other code.
				int code = JsonParse.getResponceCode(result);

				Message msg = getNewHandlerMessage();
				msg.what = ADD_MEMEBER_TO_GROUP;
				msg.arg1 = code;
				msg.obj = model;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Ignores taps on header rows and past the last data row. For example, with 1 header and
		// 15 rows, only positions 1 to 15 are accepted; the refresh state is ended before
		// returning.
		if ((position < getPageListView().getHeaderViewsCount())
				|| ((position > getPageDataList().size() - 1 + getPageListView().getHeaderViewsCount())))
		{
			getPageListView().onRefreshComplete();
			return;
		}

		// Removes the header offset: with 1 header, position 1 maps to row 0.
		int posi = position - getPageListView().getHeaderViewsCount();
		GroupListModel model = getPageDataList().get(posi);
		String userType = groupDao.getGroupUserTypet(model.getEm_id());
		Intent intent = null;
		if (groupDao.isMemberOfGroup(model.getEm_id()))
		{
			// A type that cannot be parsed becomes 8, which matches no case. Like any type other
			// than 1, 2 or 9, it leaves intent null, so nothing opens.
			switch (WjhTypeChangeUtils.getInt(userType, 8))
			{
				case 1:
					// 管理员进入群详情画面
					intent = new Intent(getPageContext(), GroupDetailAdminActvity.class);
					intent.putExtra("userId", model.getEm_id());
					break;
				case 2:
				case 9:
					// 进入群详情画面
					intent = new Intent(getPageContext(), GroupDetailActvity.class);
					intent.putExtra("userId", model.getEm_id());
					break;
			}

			if (intent != null)
				startActivity(intent);
		}
		else
		{
		    // An allow_tourist value of "2" blocks tourists, so no join request is sent.
		    if("2".equals(model.getAllow_tourist())){
		        HHTipUtils.getInstance().showToast(getPageContext(), R.string.no_allow_tourist);
		        return;
		    }
			// Builds a one-entry list for the current user from the saved profile; the fields the
			// join request does not use are left as empty strings.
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
			addMemberToGroup(list, model.getEm_id(), model);
		}
	}

	@Override
	public void processHandlerMsg(Message msg)
	{
		super.processHandlerMsg(msg);
		switch (msg.what)
		{
			case ADD_MEMEBER_TO_GROUP:
				HHTipUtils.getInstance().dismissProgressDialog();
				switch (msg.arg1)
				{
					case -1:
						HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
						break;
					// On success the group id is saved as tourist_group_id before the no-join
					// detail screen opens with the model.
					case 100:
						// 加入游客组成功
						GroupListModel model = (GroupListModel) msg.obj;
						Intent intent = new Intent(getPageContext(), GroupDetailNoJoinActivity.class);
						intent.putExtra("group_model", model);
						intent.putExtra("userId", model.getEm_id());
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
