/*
 * Chat screen for one conversation. Arguments supply the peer or group id, the chat type, and an
 * optional title, scroll position and message to forward; onActivityCreated wires the text and
 * voice input and the list adapter. Every change goes through refresh, which reloads the SDK
 * conversation, marks it read, swaps the adapter's message list and scrolls. SDK callbacks that
 * may arrive off the main thread reach refresh through postRefresh and the handler. The message
 * listener is registered only between onResume and onPause, and the refresh in onResume picks up
 * anything received while paused. Subclasses customise the title, tip bar and click hooks through
 * the protected methods.
 */
package com.weltavia.easeui.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.model.Constant;
import com.weltavia.chat.transmittedManger.GetTransmittedMessage;
import com.weltavia.chat.transmittedManger.SendTransmittedMessage;
import com.weltavia.easeui.EaseConstant;
import com.weltavia.easeui.domain.EaseUser;
import com.weltavia.easeui.utils.EaseCommonUtils;
import com.weltavia.easeui.utils.EaseUserUtils;
import com.weltavia.easeui.widget.chatrow.EaseChatRow;
import com.weltavia.linker.R;
import com.weltavia.linker.utils.MediaPlayerUtils;
import com.weltavia.linker.view.RecordButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一个会话的聊天页：消息列表、文字和语音发送、长按复制转发撤回
 */
public class EaseChatFragment extends Fragment {
    /**
     * Peer username, or group or chatroom id; it is both the key of the SDK conversation and the
     * recipient of every message sent from here.
     */
    protected String toChatUsername;
    /**
     * 1 单聊，2 群聊，3 聊天室
     */
    protected int chatType;
    /**
     * Set from the is_tourist argument and cleared by haveJoin.
     */
    protected boolean isTourist;
    /**
     * Reassigned on every refresh; revokeMessage uses it, and the refresh in onResume has loaded
     * it before the list can show any message to long-press.
     */
    protected EMConversation conversation;
    /**
     * Replaced wholesale by the SDK list on each refresh; the adapter reads this field directly,
     * so it is swapped before notifyDataSetChanged.
     */
    private List<EMMessage> messages = new ArrayList<EMMessage>();
    private TextView titleTextView;
    private TextView tipTextView;
    private TextView modeTextView;
    private TextView sendTextView;
    private EditText contentEditText;
    private RecordButton recordButton;
    private ListView listView;
    private MessageAdapter adapter;
    /**
     * Bound to the looper of the thread that creates the fragment, and used to move SDK callbacks
     * onto that thread.
     */
    private Handler handler = new Handler();
    /**
     * 下次刷新时定位到的消息序号，0 为滚到最后
     */
    private int seekPosition;

    /**
     * 收到本会话的消息时刷新；回调可能在任意线程
     */
    private EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            for (EMMessage message : list) {
                // Single-chat messages match on the sender, group and chatroom messages on their
                // target id; the first match in a batch triggers one refresh and ends the loop.
                String id = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
                if (toChatUsername.equals(id)) {
                    postRefresh();
                    return;
                }
            }
        }

        // Command, read, delivered and changed events are ignored by this screen.
        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
        }

        @Override
        public void onMessageRead(List<EMMessage> list) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    /**
     * Only inflates, binds views and sets click hooks; setup that depends on the arguments waits
     * for onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment_chat, container, false);
        titleTextView = HHViewHelper.getViewByID(view, R.id.chat_tv_title);
        tipTextView = HHViewHelper.getViewByID(view, R.id.chat_tv_tip);
        modeTextView = HHViewHelper.getViewByID(view, R.id.chat_tv_mode);
        sendTextView = HHViewHelper.getViewByID(view, R.id.chat_tv_send);
        contentEditText = HHViewHelper.getViewByID(view, R.id.chat_et_content);
        recordButton = HHViewHelper.getViewByID(view, R.id.chat_rb_voice);
        listView = HHViewHelper.getViewByID(view, R.id.chat_lv_message);
        view.findViewById(R.id.chat_tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.chat_tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEnterToChatDetails();
            }
        });
        tipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTipClick();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment must be created with an arguments bundle holding EXTRA_USER_ID; every later
        // step keys on that id.
        Bundle args = getArguments();
        toChatUsername = args.getString(EaseConstant.EXTRA_USER_ID);
        // The chat type defaults to single when the argument is absent.
        chatType = args.getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        isTourist = args.getBoolean("is_tourist", false);
        titleTextView.setText(getChatTitle());
        // The tip bar is shown only when a subclass returns non-null text; otherwise its
        // visibility is left as the layout sets it.
        String tip = getTipText();
        if (tip != null) {
            tipTextView.setText(tip);
            tipTextView.setVisibility(View.VISIBLE);
        }
        recordButton.setText(R.string.chat_hold_to_talk);
        recordButton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, int recordTime) {
                // A finished recording is sent at once as a voice message with its recorded
                // duration.
                sendMessage(EMMessage.createVoiceSendMessage(audioPath, recordTime, toChatUsername));
            }
        });
        modeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current mode is read from the record button's visibility. Switching to voice
                // shows the record button and hides the edit box and send button, and switching
                // back does the reverse.
                boolean toVoice = recordButton.getVisibility() != View.VISIBLE;
                recordButton.setVisibility(toVoice ? View.VISIBLE : View.GONE);
                contentEditText.setVisibility(toVoice ? View.GONE : View.VISIBLE);
                sendTextView.setVisibility(toVoice ? View.GONE : View.VISIBLE);
                modeTextView.setText(toVoice ? R.string.chat_text_mode : R.string.chat_voice_mode);
            }
        });
        sendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEditText.getText().toString();
                // Whitespace-only input is ignored. The untrimmed text is what gets sent, and the
                // box is cleared only after a send.
                if (!TextUtils.isEmpty(content.trim())) {
                    sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
                    contentEditText.setText("");
                }
            }
        });
        // refresh returns early while adapter is null, so any refresh before this point does
        // nothing.
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        // The initial scroll target, which the first refresh consumes.
        seekPosition = args.getInt("position", 0);
        String forwardMsgId = args.getString("forward_msg_id");
        // Forwarding runs only on first creation. A fragment restored with saved state does not
        // send the same message again.
        if (savedInstanceState == null && !TextUtils.isEmpty(forwardMsgId)) {
            forwardMessage(forwardMsgId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added on each resume and removed on each pause, so it is registered at
        // most once.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    /**
     * 重新读取会话并滚到最后（或要定位的那条）
     */
    public void refresh() {
        // A null adapter means onActivityCreated has not run, so there are no views to fill yet.
        if (adapter == null) {
            return;
        }
        // The final true asks the SDK to create the conversation when it does not exist, so the
        // calls below get a conversation object.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                EaseCommonUtils.getConversationType(chatType), true);
        // Opening the screen counts every message in it as read, which is what MainActivity's
        // unread badge then sums.
        conversation.markAllMessagesAsRead();
        messages = conversation.getAllMessages();
        adapter.notifyDataSetChanged();
        // Example: seekPosition 3 with 10 messages selects item 3. A value of 0, a negative value
        // or 10 and above selects the last item, 9.
        listView.setSelection(seekPosition > 0 && seekPosition < messages.size() ? seekPosition : messages.size() - 1);
        // Reset so a seek applies once; later refreshes scroll to the end.
        seekPosition = 0;
    }

    /**
     * 刷新并定位到第 position 条消息
     */
    public void refreshSeekTo(int position) {
        seekPosition = position;
        refresh();
    }

    /**
     * Hops onto the handler's thread and skips the refresh if the fragment was detached in the
     * meantime, because refresh touches its views.
     */
    private void postRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    refresh();
                }
            }
        });
    }

    /**
     * 游客已加入本群
     */
    public void haveJoin() {
        isTourist = false;
        tipTextView.setVisibility(View.GONE);
    }

    /**
     * 对方已同意好友申请
     */
    public void applySu() {
        tipTextView.setVisibility(View.GONE);
    }

    /**
     * This is not a Fragment override; the host activity must call it to stop any voice message
     * that is playing.
     */
    public void onBackPressed() {
        MediaPlayerUtils.getInstance(getActivity()).stopVoice();
    }

    /**
     * 群聊、聊天室的消息带上会话类型，单聊保持默认
     */
    private void setChatType(EMMessage message) {
        // Called before each send and before saving the revoke notice, so both carry this
        // conversation's type; single chats keep the SDK default.
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == EaseConstant.CHATTYPE_CHATROOM) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
    }

    /**
     * Sets the chat type, attaches a status callback, hands the message to the SDK, and then
     * refreshes right away so the outgoing message appears before sending finishes. On success a
     * second refresh shows the final status.
     */
    protected void sendMessage(EMMessage message) {
        // A null message is dropped silently.
        if (message == null) {
            return;
        }
        setChatType(message);
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                // Both outcomes go through the handler because status callbacks can arrive on an
                // SDK thread.
                postRefresh();
            }

            @Override
            public void onError(int code, String error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The toast is shown only while the fragment is attached, because
                        // getActivity() returns null after detach.
                        if (isAdded()) {
                            HHTipUtils.getInstance().showToast(getActivity(), R.string.send_fa);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
        refresh();
    }

    /**
     * 把另一会话里的消息发到本会话
     */
    private void forwardMessage(String msgId) {
        // Searches every conversation for the id. Once one conversation returns the message, the
        // remaining ones are skipped without another lookup.
        EMMessage message = null;
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        synchronized (conversations) {
            for (EMConversation c : conversations.values()) {
                if (message == null) {
                    message = c.getMessage(msgId, false);
                }
            }
        }
        // An id found in no conversation is ignored without any feedback.
        if (message == null) {
            return;
        }
        // Only text and voice are re-created as new outgoing messages; other types are not
        // forwarded. Voice is resent from the original's local file path and length.
        if (message.getType() == EMMessage.Type.TXT) {
            sendMessage(EMMessage.createTxtSendMessage(((EMTextMessageBody) message.getBody()).getMessage(), toChatUsername));
        } else if (message.getType() == EMMessage.Type.VOICE) {
            EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
            sendMessage(EMMessage.createVoiceSendMessage(body.getLocalUrl(), body.getLength(), toChatUsername));
        }
    }

    /**
     * 撤回自己发的消息：通知对方删掉，本地换成一条提示
     */
    private void revokeMessage(EMMessage message) {
        // First sends the revoke command with the message id to the other side, then deletes the
        // local copy. It then stores a notice carrying the cancel attribute, which EaseChatRow
        // draws as a centered notice.
        SendTransmittedMessage.sendCancelMessage(toChatUsername, getActivity(), GetTransmittedMessage.Action.REVOKE_FLAG,
                message.getMsgId(), chatType);
        conversation.removeMessage(message.getMsgId());
        EMMessage notice = EMMessage.createTxtSendMessage(getString(R.string.chat_you_revoke), toChatUsername);
        setChatType(notice);
        notice.setAttribute(Constant.MESSAGE_ATTR_IS_CANCEL_MSG, true);
        // The notice is marked SUCCESS and stored with saveMessage instead of being sent, so it is
        // a local entry in this conversation only.
        notice.setStatus(EMMessage.Status.SUCCESS);
        EMClient.getInstance().chatManager().saveMessage(notice);
        refresh();
    }

    private void showMessageMenu(final EMMessage message) {
        // Items hold string resource ids so the click handler can switch on them. Copy is offered
        // only for text, revoke only for messages this user sent, and forward for every message.
        final List<Integer> items = new ArrayList<Integer>();
        if (message.getType() == EMMessage.Type.TXT) {
            items.add(R.string.chat_copy);
        }
        items.add(R.string.chat_forward);
        if (message.direct() == EMMessage.Direct.SEND) {
            items.add(R.string.chat_revoke);
        }
        // Labels are resolved in the same order as items, so the dialog's which index maps
        // straight back through items.get(which).
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(items.get(i));
        }
        new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (items.get(which)) {
                    case R.string.chat_copy:
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The cast holds because copy is offered only for text messages.
                        clipboard.setPrimaryClip(ClipData.newPlainText(null, ((EMTextMessageBody) message.getBody()).getMessage()));
                        HHTipUtils.getInstance().showToast(getActivity(), R.string.have_copy);
                        break;
                    case R.string.chat_forward:
                        onForwardMessage(message.getMsgId());
                        break;
                    // Only revoke can reach this branch, since it is the one item left.
                    default:
                        revokeMessage(message);
                        break;
                }
            }
        }).show();
    }

    /**
     * 标题：单聊为对方昵称，群聊为群 id；子类可换成备注或群名
     */
    protected String getChatTitle() {
        // Precedence: a non-empty nickname argument, then a non-empty nick from EaseUserUtils,
        // then the raw id.
        String nickname = getArguments().getString("nickname");
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        EaseUser user = EaseUserUtils.getUserInfo(toChatUsername);
        return user != null && !TextUtils.isEmpty(user.getNick()) ? user.getNick() : toChatUsername;
    }

    /**
     * 列表上方的提示条文字，null 不显示
     */
    protected String getTipText() {
        return null;
    }

    /**
     * Empty hooks for subclasses: tip bar tap, the more button, avatar tap with the sender id, and
     * the forward menu item with the message id.
     */
    protected void onTipClick() {
    }

    protected void onEnterToChatDetails() {
    }

    protected void onAvatarClick(String username) {
    }

    protected void onForwardMessage(String msgId) {
    }

    /**
     * Reads the outer messages field on every call, so it always shows the list set by the latest
     * refresh.
     */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reconfigured through setUpView rather than inflated again.
            EaseChatRow row = convertView == null ? new EaseChatRow(getActivity()) : (EaseChatRow) convertView;
            final EMMessage message = messages.get(position);
            // 与上一条相隔五分钟以上才显示时间
            boolean showTime = position == 0 || message.getMsgTime() - messages.get(position - 1).getMsgTime() > 5 * 60 * 1000;
            // The threshold is 300000 ms and the test is strictly greater: a gap of exactly five
            // minutes hides the time, and the first row always shows it. Nicknames show for every
            // chat type except single.
            row.setUpView(message, showTime, chatType != EaseConstant.CHATTYPE_SINGLE);
            // Notice rows have no bubble and so get no long-press menu. Listeners are attached
            // again on every call because rows are reused.
            if (row.getBubble() != null) {
                row.getBubble().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showMessageMenu(message);
                        return true;
                    }
                });
            }
            // The avatar tap always reports the sender id, whichever side the row shows.
            row.getAvatarView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAvatarClick(message.getFrom());
                }
            });
            return row;
        }
    }
}
