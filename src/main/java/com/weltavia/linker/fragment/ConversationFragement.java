/*
 * Shows the user's chat conversations from the Hyphenate client as a swipe-to-delete list, with
 * pinned conversations first, and sends each tap to a web page, a teacher page or a chat screen.
 * The base list fragment fetches rows through getListDataInThread, which calls
 * loadConversationList, and shows them with the adapter from instanceAdapter. The connection
 * listener is built in the constructor, added in initListeners and removed in onDestroy. It posts
 * CONNECT_ERROR or CONNECT_COMPLETE, and processHandlerMsg uses these to show or hide an error
 * banner and retry login. Login state, checked in loadActivityInfo and onResume, decides whether
 * the list loads or the page shows the OPERATION state.
 */
package com.weltavia.linker.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.NetUtils;
import com.weltavia.baseui.frag.HHBaseListViewFragement;
import com.weltavia.baseui.manger.HHFragDefaulTopManager;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.swipe.SwipeMenu;
import com.weltavia.baseui.swipe.SwipeMenuCreator;
import com.weltavia.baseui.swipe.SwipeMenuItem;
import com.weltavia.baseui.swipe.SwipeRefreshListView;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.chat.db.InviteMessgeDao;
import com.weltavia.easeui.adapter.EaseConversationAdapater;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.FindFriendAndGroupActivity;
import com.weltavia.linker.activity.GroupClassListActivity;
import com.weltavia.linker.activity.LoginTipActivity;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.WebViewActivity;
import com.weltavia.linker.activity.WjhSearchActivity;
import com.weltavia.linker.activity.WjhTeacherDetailsActivity;
import com.weltavia.linker.db.GroupDao;
import com.weltavia.linker.db.ToTopDao;
import com.weltavia.linker.imp.OnOptionDialogClickListener;
import com.weltavia.linker.utils.DialogUtils;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.view.ShowTopPopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ConversationFragement extends HHBaseListViewFragement<EMConversation> {

	/**
	 * Handler message codes. The connection listener posts them and processHandlerMsg dispatches
	 * on them.
	 */
	private final int CONNECT_ERROR = 10;
	private final int CONNECT_COMPLETE = 11;

	/**
	 * Banner added under the top bar in loadActivityInfo. It stays hidden until a CONNECT_ERROR
	 * arrives.
	 */
	private View errorView;

	private TextView errorText;

	/**
	 * Set only when the disconnect reason is a removed user or a connection conflict.
	 * onSaveInstanceState stores it under "isConflict".
	 */
	protected boolean isConflict;

	/**
	 * Cleared by loadActivityInfo when nobody is logged in; initOnCreate returns its negation.
	 */
	private boolean is_need_load = true;
	/**
	 * Built on the first tap of the add icon and reused after that. OnPopuClickListener dismisses
	 * it after handling a choice.
	 */
	private ShowTopPopupWindow popupWindow;

	/**
	 * Set by refreshData. Once it is non-null, loadConversationList reads the user id through it
	 * instead of getPageContext.
	 */
	private Context context;

	/**
	 * Lets the first onResume after creation pass without a refresh; every later resume reloads
	 * the list.
	 */
	private boolean is_first = true;

	/**
	 * Created lazily inside loadConversationList and kept for later loads; groupDao below works
	 * the same way.
	 */
	private ToTopDao toTopDao;

	private GroupDao groupDao;

	@Override
	protected void loadActivityInfo() {
		setPageTitle(getString(R.string.msg));
		getLoadViewManager().setLoaddingViewInfo(HHLoadState.NODATA, R.mipmap.login_tip,
				getString(R.string.no_messages));

		// The banner is appended to the top layout, which is switched to vertical so the banner
		// sits below the bar instead of beside it.
		errorView = (LinearLayout) View.inflate(getActivity(), R.layout.em_chat_neterror_item, null);
		errorView.setVisibility(View.GONE);
		errorText = (TextView) errorView.findViewById(R.id.tv_connect_errormsg);
		LinearLayout layout = getBaseTopLayout();
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(errorView);

		// Without a login the page goes straight to the OPERATION state and is_need_load turns
		// false, so no conversation load is requested.
		if (!UserInfoUtils.isLogin(getPageContext())) {
			changeLoadState(HHLoadState.OPERATION);
			is_need_load = false;
		}

		HHFragDefaulTopManager top = (HHFragDefaulTopManager) getAvalibleTopManager();
		TextView back = top.getBackTextView();
		back.setVisibility(View.GONE);

		// 8dp in pixels is the padding for both icons; the back view gets twice that on its left.
		int onPoint = HHDensityUtils.dip2px(getPageContext(), 8);

		top.getMoreLayout().removeAllViews();

		TextView post = null;
		TextView post2 = null;
		post = new TextView(getPageContext());
		post2 = new TextView(getPageContext());

		post.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.add_whirt, 0);
		post2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.search_white, 0);

		post.setPadding(onPoint, onPoint, onPoint, onPoint);
		post2.setPadding(onPoint, onPoint, onPoint, onPoint);

		// The search icon is added before the add icon, so it comes first in the more-layout.
		top.getMoreLayout().addView(post2);
		top.getMoreLayout().addView(post);
		// 左边的图片
		back.setPadding(onPoint * 2, onPoint, onPoint, onPoint);
		back.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.search_white, 0, 0, 0);
		// 增加好友
		post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// The add icon opens the popup under the top bar only for a logged-in user;
				// otherwise it opens LoginTipActivity.
				if (UserInfoUtils.isLogin(getPageContext())) {
					if (popupWindow == null) {
						popupWindow = new ShowTopPopupWindow(getPageContext(), new OnPopuClickListener(), true);
					}
					popupWindow.showAsDropDown(getBaseTopLayout(), 0, 0);
				} else {
					Intent intent = new Intent();
					intent.setClass(getPageContext(), LoginTipActivity.class);
					startActivity(intent);
				}
			}
		});

		// 查找好友

		post2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// The search icon opens WjhSearchActivity whether or not anyone is logged in.
				Intent intent = new Intent(getPageContext(), WjhSearchActivity.class);
				getPageContext().startActivity(intent);
			}
		});

	}

	@Override
	public boolean initOnCreate() {
		// Must run before the return because it sets is_need_load, so the result is true only when
		// nobody was logged in.
		loadActivityInfo();
		// 加载数据
		return !is_need_load;
	}

	protected EMConnectionListener connectionListener;

	public ConversationFragement() {
		// The listener is built once here so that the same instance can be added in initListeners
		// and removed in onDestroy. A removed user or a conflict only sets isConflict; any other
		// error posts CONNECT_ERROR, and the view work is left to processHandlerMsg.
		connectionListener = new EMConnectionListener() {
			@Override
			public void onDisconnected(int error) {
				if (error == EMError.USER_REMOVED || error == EMError.CONNECTION_CONFLICT) {
					// if user is removed or with the same account
					// login in other device
					isConflict = true;
				} else {
					sendHandlerMessage(CONNECT_ERROR);
				}
			}

			@Override
			public void onConnected() {
				sendHandlerMessage(CONNECT_COMPLETE);
			}
		};
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("cyb", "onActivityCreated");
		if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {

		} else {
			// Base initialization already ran above.
		}
	}

	@Override
	public void initValues() {
		super.initValues();

		getPageListView().setBackgroundResource(R.color.background);

		// Every row gets the same single red delete item, 90dp wide.
		getPageListView().setMenuCreator(new SwipeMenuCreator() {
			@Override
			public boolean create(SwipeMenu menu, int posi) {
				SwipeMenuItem openItem = new SwipeMenuItem(getPageContext());
				openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				openItem.setWidth((HHDensityUtils.dip2px(getPageContext(), 90)));
				openItem.setTitle(R.string.del);
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
				return true;
			}

		});

	}

	@Override
	public void initListeners() {
		super.initListeners();

		getPageListView().setOnMenuItemClickListener(new SwipeRefreshListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The swipe position goes to a confirmation dialog, and deletion happens only if
				// the user confirms.
				showDeleteDialog(position);
				return false;
			}
		});

		// Paired with the removal in onDestroy, so the listener lives as long as the fragment.
		EMClient.getInstance().addConnectionListener(connectionListener);
	}

	@Override
	protected List<EMConversation> getListDataInThread(int pageIndex) {
		// pageIndex is ignored: every call rebuilds the full list from the client's conversations.
		List<EMConversation> conversationList = loadConversationList();
		return conversationList;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A logged-out user sees the OPERATION state on each resume. For a logged-in user, the
		// first resume only clears is_first and each later one calls onRefresh.
		if (!UserInfoUtils.isLogin(getPageContext())) {
			changeLoadState(HHLoadState.OPERATION);
		} else {
			if (is_first) {
				is_first = false;
			} else {
				onRefresh();
			}

		}

	}

	@Override
	public void onDestroy() {
		// The listener is unregistered before the base teardown so the client stops posting
		// messages to this fragment.
		EMClient.getInstance().removeConnectionListener(connectionListener);
		super.onDestroy();
	}

	@Override
	protected BaseAdapter instanceAdapter(List<EMConversation> list) {
		return new EaseConversationAdapater(getPageContext(), 0, list);
	}

	@Override
	protected int getPageSize() {
		return 15;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions below the header count are header rows; tapping one only ends the refresh
		// indicator.
		if (position < getPageListView().getHeaderViewsCount()) {
			// 移动到headerView或者footerView了
			getPageListView().onRefreshComplete();
		} else {
			{
				// The header count is subtracted to reach the data index. For example, with one
				// header, position 3 reads data item 2.
				EMConversation conversation = getPageDataList()
						.get(position - getPageListView().getHeaderViewsCount());
				String username = conversation.conversationId();
				if (username.equals(EMClient.getInstance().getCurrentUser())) {

					Toast.makeText(getActivity(), R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
				} else {

					// 进入系统通知的聊天
					Intent intent = new Intent();
					// Id "-1" is a system notice. Its messages are marked read first, then the
					// last message's "url" and "title" attributes open WebViewActivity. A missing
					// attribute throws HyphenateException, which is printed, so nothing opens but
					// the messages stay read.
					if ("-1".equals(username)) {
						EMMessage message = conversation.getLastMessage();
						try {
							conversation.markAllMessagesAsRead();
							String url = message.getStringAttribute("url");
							String title = message.getStringAttribute("title");
							intent.setClass(getActivity(), WebViewActivity.class);
							intent.putExtra("title", title);
							intent.putExtra("url", url);
							startActivity(intent);

						} catch (HyphenateException e) {

							e.printStackTrace();
						}

					} else if ("-2".equals(username)) {
						// Id "-2" works the same way but opens WjhTeacherDetailsActivity using the
						// "teacher_id" and "nickname" attributes.
						EMMessage message = conversation.getLastMessage();
						try {
							conversation.markAllMessagesAsRead();
							String nickname = message.getStringAttribute("nickname");
							String teacher_id = message.getStringAttribute("teacher_id");
							intent.setClass(getActivity(), WjhTeacherDetailsActivity.class);
							intent.putExtra("id", teacher_id);
							intent.putExtra("name", nickname);
							startActivity(intent);
						} catch (HyphenateException e) {
							e.printStackTrace();
							Log.i("cyb", "e==" + e.getMessage().toString());
						}

					} else {
						// 进入聊天页面
						intent.setClass(getActivity(), ChatActivity.class);
						// Chat rooms send chatType 3 and other group conversations send 2.
						// One-to-one chats send no chatType, only userId.
						if (conversation.isGroup()) {
							if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
								// it's chat room
								intent.putExtra("chatType", 3);
							} else {
								// it's group chat
								intent.putExtra("chatType", 2);
							}

						}
						intent.putExtra("userId", username);
						startActivity(intent);

					}
				}

			}

		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		super.processHandlerMsg(msg);

		// On CONNECT_ERROR with a network present, the banner reports the server as unreachable
		// and a new login is started. Without a network it only shows the no-network text.
		// CONNECT_COMPLETE hides the banner.
		switch (msg.what) {
		case CONNECT_ERROR:
			errorView.setVisibility(View.VISIBLE);
			boolean isHavNet = NetUtils.hasNetwork(getActivity());
			if (isHavNet) {
				errorText.setText(R.string.can_not_connect_chat_server_connection);
				emclogin();
			} else {
				errorText.setText(R.string.the_current_network);
			}
			break;

		case CONNECT_COMPLETE:
			errorView.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * Logs in with the stored id and password; a failed attempt waits for the next lost connection.
	 */
	private void emclogin() {
		// The login uses the id and password saved in the stored user info.
		String username = UserInfoUtils.getUserInfo(getPageContext(), "id");
		String password = UserInfoUtils.getUserInfo(getPageContext(), "password");
		EMClient.getInstance().login(username, password, new EMCallBack() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onProgress(int arg0, String arg1) {

			}

			@Override
			public void onError(int code, String message) {

			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key is written only when isConflict is true; when it is absent, getBoolean in
		// onActivityCreated reads it as false.
		if (isConflict) {
			outState.putBoolean("isConflict", true);
		}
	}

	/**
	 * 获取所有会话
	 * 
	 * @return 置顶会话在前的会话列表
	 */
	protected List<EMConversation> loadConversationList() {
		// 获取所有会话，包括陌生人
		Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
		// Each kept conversation is paired with its last message time, which is the sort key. The
		// map's lock is held while iterating, and conversations with no messages are skipped, so
		// getLastMessage is called only when messages exist.
		List<android.util.Pair<Long, EMConversation>> sortList = new ArrayList<android.util.Pair<Long, EMConversation>>();
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				if (conversation.getAllMessages().size() != 0) {
					sortList.add(new android.util.Pair<Long, EMConversation>(conversation.getLastMessage()
							.getMsgTime(), conversation));
				}
			}
		}
		// If sorting throws, the error is printed and the list keeps the map's iteration order.
		try {
			sortConversationByLastChatTime(sortList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<EMConversation> list = new ArrayList<EMConversation>();
		List<EMConversation> toptList = new ArrayList<EMConversation>();// 置顶
		for (android.util.Pair<Long, EMConversation> sortItem : sortList) {
			EMConversation conversation = sortItem.second;
			HHLog.i("chh", "conversation==" + conversation.conversationId());
			String user_id;
			// Uses the context stored by refreshData if one is set, otherwise the page context.
			if (context == null) {
				user_id = UserInfoUtils.getUserInfo(getPageContext(), "id");
			} else {
				user_id = UserInfoUtils.getUserInfo(context, "id");
			}
			HHLog.i("chh", "user_id==" + user_id);
			if (toTopDao == null) {
				toTopDao = new ToTopDao(getPageContext());
			}

			if (groupDao == null) {
				groupDao = new GroupDao(getPageContext());
			}

			// One-to-one chats are always kept. Any other type is kept only if groupDao reports
			// the user is a member. Kept entries go to the pinned list when toTopDao marks them
			// top for this user id.
			if (conversation.getType() == EMConversation.EMConversationType.Chat) {

				if (toTopDao.isTop(user_id, conversation.conversationId())) {
					toptList.add(conversation);
				} else {
					list.add(conversation);
				}

			} else {
				// 只显示自己所在群的会话
				if (groupDao.isMemberOfGroup(conversation.conversationId())) {

					if (toTopDao.isTop(user_id, conversation.conversationId())) {
						toptList.add(conversation);
					} else {
						list.add(conversation);
					}
				}
			}
		}

		// Pinned entries go in front, and both parts keep their time order. For example, C at 300,
		// pinned B at 200 and A at 100 give B, C, A.
		list.addAll(0, toptList);

		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(List<android.util.Pair<Long, EMConversation>> conversationList) {
		Collections.sort(conversationList, new Comparator<android.util.Pair<Long, EMConversation>>() {
			@Override
			public int compare(final android.util.Pair<Long, EMConversation> con1,
					final android.util.Pair<Long, EMConversation> con2) {

				// Sorts newest first: returning 1 when con2 is later puts con2 ahead. Equal times
				// return 0, and Collections.sort is stable, so ties keep their earlier order.
				if (con1.first.longValue() == con2.first.longValue()) {
					return 0;
				} else if (con2.first > con1.first) {
					return 1;
				} else {
					return -1;
				}
			}

		});
	}

	/**
	 * 显示删除会话对话框
	 */
	private void showDeleteDialog(final int posi) {
		// The first listener deletes the row and then closes the dialog; the second only closes
		// it.
		DialogUtils.showOptionDialog(getActivity(), getString(R.string.delete_conversation_messages),
				new OnOptionDialogClickListener() {

					@Override
					public void onClick(final Dialog paramDialog, View paramView) {

						delConversation(posi);
						paramDialog.dismiss();
					}
				}, new OnOptionDialogClickListener() {

					@Override
					public void onClick(Dialog paramDialog, View paramView) {
						paramDialog.dismiss();
					}
				}, true);
	}

	private void delConversation(final int position) {

		// The position indexes getPageDataList directly.
		EMConversation tobeDeleteCons = getPageDataList().get(position);
		if (tobeDeleteCons != null) {

			try {
				// The true argument asks the client to remove the conversation's messages along
				// with it. Invite messages stored under the same id are deleted too.
				EMClient.getInstance().chatManager().deleteConversation(tobeDeleteCons.conversationId(), true);

				InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
				inviteMessgeDao.deleteMessage(tobeDeleteCons.conversationId());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The refresh and the unread-label update run even if deletion threw. The host
			// activity must be a MainActivity for the cast.
			onRefresh();
			((MainActivity) getActivity()).updateUnreadLabel();
		}

	}

	/**
	 * 选择查找好友、查找班级
	 * 
	 * 
	 */

	private class OnPopuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View paramView) {

			// The tv_top branch sends logged-out users to LoginTipActivity and returns before the
			// dismiss at the end. tv_bottom hands the work to MainActivity.findGroup. Any other id
			// only dismisses the popup.
			switch (paramView.getId()) {
			case R.id.tv_top:// 查找好友、群
				if (!UserInfoUtils.isLogin(getPageContext())) {
					Intent intent1 = new Intent(getPageContext(), LoginTipActivity.class);
					startActivity(intent1);
					return;
				}
				Intent intent1 = new Intent(getPageContext(), FindFriendAndGroupActivity.class);
				startActivity(intent1);
				break;
			case R.id.tv_middle:// 班级列表
				Intent intent2 = new Intent(getPageContext(), GroupClassListActivity.class);
				startActivity(intent2);
				break;
			case R.id.tv_bottom:// 查找群
				((MainActivity) getActivity()).findGroup();
				break;
			default:
				break;
			}
			popupWindow.dismiss();
		}

	}

	/**
	 * 刷新页面
	 * 
	 * @param context
	 */
	public void refreshData(Context context) {

		// The context is kept for later loads. A refresh is skipped only when both it and the page
		// context are null.
		this.context = context;
		if (context == null && getPageContext() == null) {
			return;
		} else {
			onRefresh();
		}

	}

}
