/*
 * Main screen with five tabs driven by a RadioGroup. Each tab's fragment is created on its first
 * selection and added under a fixed tag; after that it is only shown or hidden, and current tracks
 * the visible one. An SDK message listener added in initListeners and removed in onDestroy,
 * together with a local broadcast receiver for contact changes, keeps the unread badge, the
 * conversation list and the new-friend count current, and onResume refreshes them too. The order
 * of TAGS must match the tab ids in onCheckedChanged and the cases in showTab, because other
 * methods find fragments by these tags.
 */
package com.weltavia.linker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.db.InviteMessgeDao;
import com.weltavia.chat.model.Constant;
import com.weltavia.linker.R;
import com.weltavia.linker.fragment.ContactFragment;
import com.weltavia.linker.fragment.ConversationFragement;
import com.weltavia.linker.fragment.UserCenterFragment;
import com.weltavia.linker.fragment.WjhFindFragment;
import com.weltavia.linker.fragment.WjhStudyFragment;
import com.weltavia.linker.fragment.WjhTeachParentFragment;
import com.weltavia.linker.utils.UserInfoUtils;

import java.util.List;

/**
 * @des 主页：首页、消息、联系人、发现、我的五个标签
 */
public class MainActivity extends HHBaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * The index is the tab position; refreshChat looks up index 1 and updateNewFriendLabel index
     * 2, so reordering would make those lookups return the wrong fragment.
     */
    private static final String[] TAGS = {"home", "msg", "contact", "find", "user_center"};
    private RadioGroup tabGroup;
    private TextView unreadTextView;
    /**
     * The fragment shown now; showTab hides it on the next switch. It stays null until the first
     * tab is shown.
     */
    private Fragment current;
    /**
     * 收到消息或透传消息（如撤回）时刷新未读数和会话列表；回调可能在任意线程
     */
    private EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // Listener callbacks may run off the UI thread, so the refresh is posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshChat();
                }
            });
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            // Command messages take the same refresh path as ordinary ones.
            onMessageReceived(messages);
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    /**
     * 收到好友申请时（DemoHelper 的广播）刷新联系人标签上的新朋友数
     */
    private BroadcastReceiver contactReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Local broadcasts are delivered on the main thread, so the label is updated directly.
            updateNewFriendLabel();
        }
    };

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.main_activity, null);
        tabGroup = HHViewHelper.getViewByID(view, R.id.main_rg_tabs);
        unreadTextView = HHViewHelper.getViewByID(view, R.id.main_tv_unread);
        return view;
    }

    @Override
    public void initValues() {
        getBaseTopLayout().setVisibility(View.GONE);
        tabGroup.check(R.id.main_rb_home);
        showTab(0);
    }

    @Override
    public void initListeners() {
        tabGroup.setOnCheckedChangeListener(this);
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        LocalBroadcastManager.getInstance(getPageContext()).registerReceiver(contactReceiver, new IntentFilter(Constant.ACTION_CONTACT_CHANAGED));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors initListeners, so neither the SDK nor the broadcast manager keeps this activity
        // after it is destroyed.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        LocalBroadcastManager.getInstance(getPageContext()).unregisterReceiver(contactReceiver);
    }

    @Override
    public void processHandlerMsg(Message msg) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes both labels whenever the activity comes back to the front, for example after a
        // chat screen has marked its messages as read.
        refreshChat();
        updateNewFriendLabel();
    }

    private void refreshChat() {
        updateUnreadLabel();
        // The conversation list is refreshed only if that tab has been created and is attached.
        ConversationFragement conversation = (ConversationFragement) getSupportFragmentManager().findFragmentByTag(TAGS[1]);
        if (conversation != null && conversation.isAdded()) {
            conversation.refreshData(getPageContext());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The index in ids equals the tab position and the TAGS index; for example main_rb_contact
        // gives 2, which selects the contact tag and ContactFragment.
        int[] ids = {R.id.main_rb_home, R.id.main_rb_msg, R.id.main_rb_contact, R.id.main_rb_find, R.id.main_rb_user_center};
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == checkedId) {
                showTab(i);
            }
        }
    }

    /**
     * 显示第position个标签，首次显示时创建；首页按"last_ui "区分老师端和学生端
     */
    private Fragment showTab(int position) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = manager.findFragmentByTag(TAGS[position]);
        // The previous tab is hidden in the same transaction, so only one tab fragment is visible
        // after the commit.
        if (current != null) {
            transaction.hide(current);
        }
        if (fragment == null) {
            switch (position) {
                case 0:
                    // The home tab is WjhTeachParentFragment when the stored last_ui value is "1",
                    // and WjhStudyFragment otherwise. This is decided only when the fragment is
                    // first created.
                    fragment = "1".equals(UserInfoUtils.getUserInfo(getPageContext(), "last_ui ")) ? new WjhTeachParentFragment() : new WjhStudyFragment();
                    break;
                case 1:
                    fragment = new ConversationFragement();
                    break;
                case 2:
                    fragment = new ContactFragment();
                    break;
                case 3:
                    fragment = new WjhFindFragment();
                    break;
                default:
                    fragment = new UserCenterFragment();
                    break;
            }
            transaction.add(R.id.main_fl_content, fragment, TAGS[position]);
        } else {
            transaction.show(fragment);
        }
        // The synchronous commit lets findFragmentByTag see the new fragment at once, and allowing
        // state loss keeps tab switches after onSaveInstanceState from throwing.
        transaction.commitNowAllowingStateLoss();
        current = fragment;
        return fragment;
    }

    /**
     * 切换到首页并定位到找群
     */
    public void findGroup() {
        // Checking the button fires onCheckedChanged, which makes the home fragment current before
        // the instanceof test. If home was already checked no event fires, but current is then the
        // home fragment already. Nothing happens when home is a WjhTeachParentFragment.
        tabGroup.check(R.id.main_rb_home);
        if (current instanceof WjhStudyFragment) {
            ((WjhStudyFragment) current).findGroup();
        }
    }

    /**
     * 切换到首页并定位到学伴
     */
    public void findLearn() {
        // Same flow as findGroup, ending in findLearn on the study fragment.
        tabGroup.check(R.id.main_rb_home);
        if (current instanceof WjhStudyFragment) {
            ((WjhStudyFragment) current).findLearn();
        }
    }

    /**
     * 刷新消息标签上的未读数
     */
    public void updateUnreadLabel() {
        int count = 0;
        // Users who are not logged in get no badge.
        if (UserInfoUtils.isLogin(getPageContext())) {
            for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
                count += conversation.getUnreadMsgCount();
            }
        }
        // Counts above 99 are capped, so 150 shows "99+", and a count of zero hides the badge.
        unreadTextView.setText(count > 99 ? "99+" : count + "");
        unreadTextView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 未读的好友申请数
     */
    public int getUnreadAddressCountTotal() {
        return new InviteMessgeDao(getPageContext()).getUnreadMessagesCount();
    }

    /**
     * 好友申请已读
     */
    public void noNewFriends() {
        // Stores zero as the unread friend-request count, then redraws the contact tab label.
        new InviteMessgeDao(getPageContext()).saveUnreadMessageCount(0);
        updateNewFriendLabel();
    }

    private void updateNewFriendLabel() {
        // There is nothing to update when the contact tab has not been created yet.
        ContactFragment contact = (ContactFragment) getSupportFragmentManager().findFragmentByTag(TAGS[2]);
        if (contact != null) {
            contact.setUnReadNum();
        }
    }
}
