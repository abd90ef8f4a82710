/*
 * This is the contacts tab. It shows the user's contacts grouped in an expandable list, plus rows
 * that open new friends, collected teachers and class groups, and top-bar buttons for search and
 * an add menu. Data arrive through a worker thread that ends in a GET_CONTACT_LIST message.
 * onPageLoad syncs from the server using the stored get_contacts_time, saves the result through
 * ContactsDao and reads the grouped contacts back; later onResume calls only reread ContactsDao.
 * processHandlerMsg then refills groupList, the list the adapter shares, on the handler's side.
 * Logged-out users get the OPERATION load state, and the badge follows MainActivity's unread
 * address count.
 */
package com.weltavia.linker.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weltavia.baseui.frag.HHBaseDataFragment;
import com.weltavia.baseui.manger.HHFragDefaulTopManager;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHScreenUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.ContactGroupActivity;
import com.weltavia.linker.activity.FindFriendAndGroupActivity;
import com.weltavia.linker.activity.GroupClassListActivity;
import com.weltavia.linker.activity.LinkerUserDetailActivity;
import com.weltavia.linker.activity.LoginTipActivity;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.NewFriendListActivity;
import com.weltavia.linker.activity.StuCollectTeacherListActivity;
import com.weltavia.linker.activity.WjhSearchActivity;
import com.weltavia.linker.adapter.MyExpandableListViewAdapter;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.db.ContactsDao;
import com.weltavia.linker.model.ContactListModel;
import com.weltavia.linker.model.ContactModel;
import com.weltavia.linker.model.ContactsGroupModel;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.view.ShowTopPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends HHBaseDataFragment implements
		View.OnClickListener, ExpandableListView.OnChildClickListener {
	/**
	 * The what-code of the message sent by both loaders and handled in processHandlerMsg.
	 */
	private static final int GET_CONTACT_LIST = 1;
	private TextView newFriendTextView, collectTextView, classRoomTextView,
			unReadNumTextView;
	private ExpandableListView listView;
	private MyExpandableListViewAdapter adapter;
	/**
	 * Created once in initOnCreate and never reassigned, because the adapter keeps this same
	 * reference; refreshes must clear and refill it in place.
	 */
	private List<ContactsGroupModel> groupList;
	private ShowTopPopupWindow popupWindow;
	private ContactsDao contactsDao;
	private ErrorModel errorModel;
	/**
	 * Lets the first onResume skip loading, since onPageLoad does the first load; every later
	 * resume rereads the local table.
	 */
	private boolean isFrist = true;

	@Override
	public void onPageLoad() {
		// contactsDao is created here, or in onResume when the user logged in after the page
		// loaded.
		if (UserInfoUtils.isLogin(getPageContext())) {
			contactsDao = new ContactsDao(getPageContext());
			getContactList();
		} else
			changeLoadState(HHLoadState.OPERATION);
	}

	@Override
	public boolean initOnCreate() {
		setPageTitle(getString(R.string.contact));
		groupList = new ArrayList<ContactsGroupModel>();
		return false;
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.fragment_contacts, null);
		newFriendTextView = (TextView) HHViewHelper.getViewByID(view,
				R.id.tv_new_friend);
		collectTextView = (TextView) HHViewHelper.getViewByID(view,
				R.id.tv_collect);
		classRoomTextView = (TextView) HHViewHelper.getViewByID(view,
				R.id.tv_class_room);
		unReadNumTextView = (TextView) HHViewHelper.getViewByID(view,
				R.id.tv_msg_num);
		listView = (ExpandableListView) HHViewHelper.getViewByID(view,
				R.id.expandlist);

		return view;
	}

	@Override
	public void initValues() {
		// 8dp converted to pixels; used as the padding for both top-bar icons and, doubled, as the
		// left padding of the back view.
		int pad = HHDensityUtils.dip2px(getPageContext(), 8);
		HHFragDefaulTopManager manager = (HHFragDefaulTopManager) getAvalibleTopManager();
		// Cleared first so the top bar ends up holding only the two icons added below.
		manager.getMoreLayout().removeAllViews();
		TextView leftTextView = new TextView(getPageContext());
		TextView rightTextView = new TextView(getPageContext());
		rightTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.mipmap.add_whirt, 0);
		leftTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.mipmap.search_white, 0);
		leftTextView.setPadding(pad, pad, pad, pad);
		rightTextView.setPadding(pad, pad, pad, pad);
		rightTextView.setOnClickListener(this);
		leftTextView.setOnClickListener(this);
		// These ids route clicks through onClick: the add icon opens the popup menu and the search
		// icon opens WjhSearchActivity.
		rightTextView.setId(R.id.tv_user_add);
		leftTextView.setId(R.id.tv_user_share);
		manager.getMoreLayout().addView(leftTextView);
		manager.getMoreLayout().addView(rightTextView);
		TextView backTextView = manager.getBackTextView();
		backTextView.setVisibility(View.GONE);
		backTextView.setCompoundDrawablesWithIntrinsicBounds(
				R.mipmap.search_white, 0, 0, 0);
		backTextView.setPadding(pad * 2, pad, pad, pad);
		backTextView.setOnClickListener(this);
		unReadNumTextView.setBackgroundResource(R.drawable.un_read_count);
		// The badge is a 10dp square placed one sixth of the screen width plus 8dp from the left;
		// for example, on a 1080px-wide screen at density 3 that is 180 + 24 = 204px.
		int w_h = HHDensityUtils.dip2px(getPageContext(), 10);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w_h, w_h);
		int width = HHScreenUtils.getScreenWidth(getPageContext());
		lp.leftMargin = width / 6 + HHDensityUtils.dip2px(getPageContext(), 8);
		unReadNumTextView.setLayoutParams(lp);
		// Removes the default expand and collapse arrows from group rows.
		listView.setGroupIndicator(null);

	}

	@Override
	public void onResume() {
		super.onResume();
		// 第一次加载界面时不加载本地数据，会在页面加载时加载
		if (isFrist) {
			isFrist = false;
		} else if (UserInfoUtils.isLogin(getPageContext())) {
			if (contactsDao == null)
				contactsDao = new ContactsDao(getPageContext());
			getLocaltionContactList();
			// The badge rule of initListeners; setUnReadNum skips it while a page loaded logged
			// out has not built the badge yet.
			setUnReadNum();
		} else {
			// Logged out: no local read, just the OPERATION state.
			changeLoadState(HHLoadState.OPERATION);
		}
	}

	@Override
	public void initListeners() {
		newFriendTextView.setOnClickListener(this);
		collectTextView.setOnClickListener(this);
		classRoomTextView.setOnClickListener(this);
		listView.setOnChildClickListener(this);
		// Assumes the fragment is hosted by MainActivity; with any other host this cast throws.
		MainActivity mt = (MainActivity) getActivity();
		int count = mt.getUnreadAddressCountTotal();
		if (count > 0) {
			unReadNumTextView.setVisibility(View.VISIBLE);
		} else
			unReadNumTextView.setVisibility(View.GONE);
	}

	/**
	 * The null check lets callers such as onResume call this before initView has created the
	 * badge.
	 */
	public void setUnReadNum() {
		if (unReadNumTextView != null) {
			MainActivity mt = (MainActivity) getActivity();
			int count = mt.getUnreadAddressCountTotal();
			if (count > 0) {
				unReadNumTextView.setVisibility(View.VISIBLE);
			} else
				unReadNumTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs contactsDao to be non-null; onResume creates it before calling this method.
	 */
	private void getLocaltionContactList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on a worker thread; the handler message refills the same list instance the
				// adapter holds and then refreshes the view.
				List<ContactsGroupModel> templist = contactsDao.getContacts();
				Message msg = getHandler().obtainMessage();
				msg.what = GET_CONTACT_LIST;
				msg.obj = templist;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	/**
	 * Syncs with the server, then always shows whatever the local table holds afterwards.
	 */
	private void getContactList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String last_login_id = UserInfoUtils.getUserInfo(
						getPageContext(), "last_login_id");
				String user_id = UserInfoUtils.getUserInfo(getPageContext(),
						"id");
				String get_contacts_time = UserInfoUtils.getUserInfo(
						getPageContext(), "get_contacts_time");
				// 如果上次登录的id为空或者不等于登录id则清空数据
				if (TextUtils.isEmpty(last_login_id)
						|| !user_id.equals(last_login_id)) {
					// For example, if the last login was user A and now user B logs in, the time
					// resets to "0" and the table is emptied, so B's full list is fetched instead
					// of changes since A's sync.
					get_contacts_time = "0";
					contactsDao.clear();
				}
				String result = UserDataManager.getContactList(
						getPageContext(), get_contacts_time);
				// The parsed model is only read when the code is 100; other codes skip the save
				// step entirely.
				int code = JsonParse.getResponceCode(result);
				ContactModel model = HHModelUtils.getModel("code", "result",
						ContactModel.class, result);
				// 获取成功则保存
				if (code == 100) {
					// Saved only on success: the next sync sends this server time instead of "0",
					// and a failed request keeps the previous time so the next attempt starts from
					// there.
					UserInfoUtils.saveUserInfo(getPageContext(),
							"last_login_id", user_id);
					UserInfoUtils.saveUserInfo(getPageContext(),
							"get_contacts_time", model.getServer_time());
					List<ContactListModel> listModels = model.getFriends();
					// An empty or missing friends list leaves the stored contacts as they are.
					if (listModels != null && listModels.size() > 0)
						contactsDao.saveContacts(listModels);
				}
				HHLog.i("chh",
						"contact result=="
								+ result);
				// Read back whatever the network outcome, so a failed request still shows cached
				// contacts, unless the account switch above has just cleared them.
				List<ContactsGroupModel> contacts = contactsDao.getContacts();
				Message msg = getHandler().obtainMessage();
				msg.what = GET_CONTACT_LIST;
				msg.obj = contacts;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Positions map directly into groupList, the same list the adapter renders, to find the
		// friend id passed to the detail page.
		Intent it = new Intent(getContext(), LinkerUserDetailActivity.class);
		it.putExtra("id", groupList.get(groupPosition).getContactList()
				.get(childPosition).getFriend_id());
		startActivity(it);

		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_user_add:
			// A new popup is built on every tap; OnPopuClickListener dismisses this latest
			// instance.
			popupWindow = new ShowTopPopupWindow(getPageContext(),
					new OnPopuClickListener(), true);
			popupWindow.showAsDropDown(getBaseTopLayout(), 0, 0);
			break;
		case R.id.tv_user_share:
			Intent it = new Intent(getPageContext(), WjhSearchActivity.class);
			getPageContext().startActivity(it);
			break;
		case R.id.tv_new_friend://new friend
			Intent intent = new Intent(getPageContext(),
					NewFriendListActivity.class);
			startActivity(intent);
			// Opening the new-friends page clears MainActivity's new-friend state and hides the
			// badge at once, without waiting for setUnReadNum.
			MainActivity mt = (MainActivity) getActivity();
			mt.noNewFriends();
			if(unReadNumTextView.getVisibility() == View.VISIBLE)
				unReadNumTextView.setVisibility(View.GONE);
			break;
		case R.id.tv_collect:
			Intent collectInent = new Intent(getPageContext(),
					StuCollectTeacherListActivity.class);
			startActivity(collectInent);
			break;
		case R.id.tv_class_room:
			Intent groupIntent = new Intent(getPageContext(),
					ContactGroupActivity.class);
			startActivity(groupIntent);
			break;
		}
	}

	/**
	 * Handles the three rows of the add menu. Only the top row checks login, and its early return
	 * skips the dismiss at the end, so the menu stays open behind the login tip.
	 */
	private class OnPopuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_top:
				if(!UserInfoUtils.isLogin(getPageContext())){
					Intent it = new Intent(getPageContext(), LoginTipActivity.class);
					startActivity(it);
					return;
				}
				Intent friendIntent = new Intent(getPageContext(),
						FindFriendAndGroupActivity.class);
				startActivity(friendIntent);
				break;
			case R.id.tv_middle:
				Intent chatIntent = new Intent(getPageContext(),
						GroupClassListActivity.class);
				startActivity(chatIntent);
				break;
			case R.id.tv_bottom:
				MainActivity mt = (MainActivity) getActivity();
				mt.findGroup();
				break;
			}
			// Reached for the middle and bottom rows, for the top row when logged in, and for any
			// unmatched id.
			popupWindow.dismiss();

		}

	}

	/**
	 * The first message creates the adapter over groupList; later messages only invalidate it
	 * after the list is refilled. Both senders put a List<ContactsGroupModel> in msg.obj, which
	 * the unchecked cast relies on.
	 */
	@Override
	public void processHandlerMsg(Message msg) {
		switch (msg.what) {
		case GET_CONTACT_LIST:
			changeLoadState(HHLoadState.SUCCESS);
			groupList.clear();
			groupList.addAll((List<ContactsGroupModel>) msg.obj);
			if (adapter != null) {
				adapter.notifyDataSetInvalidated();
			} else {
				adapter = new MyExpandableListViewAdapter(getPageContext(),
						groupList);
				listView.setAdapter(adapter);
			}
			break;
		}
	}

}
