package com.weltavia.linker.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.LoginTipActivity;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.data.GroupDataManager;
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

/**
 * Description:发现课堂轮播图adapter
 */
public class WjhFindClassroomTopAdapter extends PagerAdapter {

	private Context context;
	private List<GroupListModel> list;
	private static final int ADD_MEMEBER_TO_GROUP = 1;
	private GroupDao groupDao;

	/**
	 * A Handler built with no Looper argument binds to the thread that creates the adapter, so the
	 * adapter must be created on the UI thread; the worker thread's result is then handled there.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == ADD_MEMEBER_TO_GROUP) {
				HHTipUtils.getInstance().dismissProgressDialog();
				// arg1 holds the response code; codes other than -1, 100 and 101 only close the
				// progress dialog and show nothing.
				switch (msg.arg1) {
				case -1:
					HHTipUtils.getInstance().showToast(context,
							R.string.hh_net_error);
					break;
				case 100:
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("chatType", 2);
					// arg2 is the page position captured at click time and indexes the list as it
					// stands when the reply arrives, so the list must keep its order until then.
					GroupListModel model = list.get(msg.arg2);
					intent.putExtra("userId", model.getEm_id());
					intent.putExtra("group_model", model);
					intent.putExtra("is_tourist", true);
					context.startActivity(intent);
					// Records the group just entered as a tourist under the tourist_group_id key.
					UserInfoUtils.saveUserInfo(context, "tourist_group_id",
							model.getEm_id());
					break;
				case 101:
					HHTipUtils.getInstance().showToast(context,
							R.string.test_join_fa);
					break;
				}
			}
		}
	};

	public WjhFindClassroomTopAdapter(Context context,
			List<GroupListModel> list) {
		this.context = context;
		this.list = list;
		groupDao = new GroupDao(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		final GroupListModel model = list.get(position);
		// The cover is preferred; the avatar is used when the cover is null or empty.
		HHImageUtils
				.getInstance(ConstantParam.IMAGE_SAVE_CACHE)
				.loadImage(
						R.drawable.default_img,
						!TextUtils.isEmpty(model.getCover()) ? model.getCover()
								: model.getAvatar(), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!UserInfoUtils.isLogin(context)) {
					Intent intent = new Intent(context,
							LoginTipActivity.class);
					context.startActivity(intent);
				} else {
					final String group_id = model.getEm_id();
					// 已经加入的群
					if (groupDao.isMemberOfGroup(model.getEm_id())) {
						// 直接进入即可
						Intent intent = new Intent(context, ChatActivity.class);
						intent.putExtra("chatType", 2);
						intent.putExtra("userId", group_id);
						context.startActivity(intent);
					} else {
						// 没有加入的群，则进行自动加入，并进入
						// 不允许游客加入的群
						if ("2".equals(model.getAllow_tourist())) {
							HHTipUtils.getInstance().showToast(context,
									R.string.no_allow_tourist);
							return;
						}
						// These locals shadow the field list and the group model; from here on
						// they refer to the one-entry list of the current user.
						final List<ContactListModel> list = new ArrayList<ContactListModel>();
						String user_id = UserInfoUtils
								.getUserInfo(context, "id");
						String friend_nickname = UserInfoUtils.getUserInfo(
								context, "nickname");
						String friend_avatar = UserInfoUtils.getUserInfo(
								context, "avatar");
						// Only the id, nickname and avatar go into the request, so these fields
						// stay empty.
						String mark = "";
						String is_teacher = "";
						String type = "";
						String first_letter = "";
						ContactListModel model = new ContactListModel(user_id,
								friend_nickname, friend_avatar, mark,
								is_teacher, type, first_letter);
						list.add(model);
						addMemberToGroup(list, group_id, position);
					}
				}
			}
		});
		container.addView(imageView);
		return imageView;
	}

	/**
	 * @Description:将游客拉入对应的群
	 */
	private void addMemberToGroup(final List<ContactListModel> list,
								  final String group_id, final int posi) {
		// The dialog cannot be cancelled and is closed only by the handler.
		HHTipUtils.getInstance().showProgressDialog(context,
				R.string.test_join_group, false);
		// The network call runs off the UI thread, and its result comes back through the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("group_id", group_id);
				JSONArray arr = new JSONArray();
				for (ContactListModel model : list) {
					JSONObject json = new JSONObject();
					try {
						// A missing or non-numeric user id is sent as 0.
						int friend_id = WjhTypeChangeUtils.getInt(
								model.getFriend_id(), 0);
						json.put("group_user_id", friend_id);
						json.put("group_user_nickname",
								model.getFriend_nickname());
						json.put("group_user_avatar", model.getFriend_avatar());
						json.put("is_tourist", 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// If a put fails, the partly filled object is still appended.
					arr.put(json);
				}
				map.put("group_user", arr);

				String result = GroupDataManager.addMemberToGroup(context, map);
				int code = JsonParse.getResponceCode(result);
				Message msg = handler.obtainMessage();
				msg.what = ADD_MEMEBER_TO_GROUP;
				msg.arg1 = code;
				msg.arg2 = posi;
				handler.sendMessage(msg);
			}
		}).start();
	}
}
