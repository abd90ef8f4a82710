/*
 * Renders one chat message in a reusable row that holds both a left and a right layout and toggles
 * them for each message. setUpView uses the left side for received messages and the right side for
 * sent ones, or a centered notice when the message carries the cancel attribute. It then fills
 * either the text view or the voice view and records that view as the bubble. The chat list calls
 * setUpView on every reuse and then reads getBubble and getAvatarView to attach listeners, so
 * those getters reflect only the latest message set up.
 */
package com.weltavia.easeui.widget.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.weltavia.chat.model.Constant;
import com.weltavia.easeui.utils.EaseSmileUtils;
import com.weltavia.easeui.utils.EaseUserUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.utils.CommonUtils;
import com.weltavia.linker.utils.DateUtils;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.view.VoiceLayout;

import java.util.Date;

/**
 * 一条聊天消息：收到的在左，发出的在右，文字或语音；带撤回标记的消息居中显示为提示
 */
public class EaseChatRow extends LinearLayout {
    private TextView timeTextView;
    private TextView noticeTextView;
    private View leftLayout;
    private View rightLayout;
    private ImageView leftAvatarImageView;
    private ImageView rightAvatarImageView;
    private TextView leftNickTextView;
    private TextView leftTextView;
    private TextView rightTextView;
    private VoiceLayout leftVoiceLayout;
    private VoiceLayout rightVoiceLayout;
    /**
     * 当前显示的消息内容（文字或语音），长按它弹出操作
     */
    private View bubble;

    /**
     * Inflates the row layout into this LinearLayout itself, then caches the child views that
     * setUpView toggles.
     */
    public EaseChatRow(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.chat_row_message, this);
        timeTextView = (TextView) findViewById(R.id.chat_tv_time);
        noticeTextView = (TextView) findViewById(R.id.chat_tv_notice);
        leftLayout = findViewById(R.id.chat_ll_left);
        rightLayout = findViewById(R.id.chat_ll_right);
        leftAvatarImageView = (ImageView) findViewById(R.id.chat_iv_left_avatar);
        rightAvatarImageView = (ImageView) findViewById(R.id.chat_iv_right_avatar);
        leftNickTextView = (TextView) findViewById(R.id.chat_tv_left_nick);
        leftTextView = (TextView) findViewById(R.id.chat_tv_left_text);
        rightTextView = (TextView) findViewById(R.id.chat_tv_right_text);
        leftVoiceLayout = (VoiceLayout) findViewById(R.id.chat_voice_left);
        rightVoiceLayout = (VoiceLayout) findViewById(R.id.chat_voice_right);
    }

    /**
     * @param showTime 与上一条相隔较久时显示时间
     * @param showNick 群聊里显示对方昵称
     */
    public void setUpView(EMMessage message, boolean showTime, boolean showNick) {
        timeTextView.setVisibility(showTime ? VISIBLE : GONE);
        if (showTime) {
            // The timestamp uses the Chinese format unless the stored is_chinese value is exactly
            // "0".
            boolean isChinese = !"0".equals(UserInfoUtils.getUserInfo(getContext(), "is_chinese"));
            timeTextView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime()), isChinese));
        }
        // Revoke notices are recognised by the cancel-message attribute, which counts as false
        // when absent.
        boolean isNotice = message.getBooleanAttribute(Constant.MESSAGE_ATTR_IS_CANCEL_MSG, false);
        boolean isSend = message.direct() == EMMessage.Direct.SEND;
        noticeTextView.setVisibility(isNotice ? VISIBLE : GONE);
        // At most one of the notice, the left layout and the right layout is visible; a notice
        // hides both sides whatever its direction.
        leftLayout.setVisibility(!isNotice && !isSend ? VISIBLE : GONE);
        rightLayout.setVisibility(!isNotice && isSend ? VISIBLE : GONE);
        TextView textView = isSend ? rightTextView : leftTextView;
        VoiceLayout voiceLayout = isSend ? rightVoiceLayout : leftVoiceLayout;
        if (message.getType() == EMMessage.Type.TXT) {
            CharSequence text = EaseSmileUtils.getSmiledText(getContext(), ((EMTextMessageBody) message.getBody()).getMessage());
            // A notice fills only the centered text and returns before the avatar and nick are
            // set. bubble becomes null, so the adapter attaches no long-press.
            if (isNotice) {
                noticeTextView.setText(text);
                bubble = null;
                return;
            }
            // SPANNABLE keeps the text as a Spannable instead of plain text.
            textView.setText(text, TextView.BufferType.SPANNABLE);
            textView.setVisibility(VISIBLE);
            voiceLayout.setVisibility(GONE);
            bubble = textView;
        } else if (message.getType() == EMMessage.Type.VOICE) {
            EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
            // Sent voice always plays from the local file. Received voice uses the remote URL, or
            // falls back to the local path when that URL is empty.
            String url = isSend || TextUtils.isEmpty(body.getRemoteUrl()) ? body.getLocalUrl() : body.getRemoteUrl();
            // The length is passed as a string, and the last argument is 2 for a sent message and
            // 1 for a received one.
            CommonUtils.setVoiceInfo(getContext(), voiceLayout, url, body.getLength() + "", isSend ? 2 : 1);
            textView.setVisibility(GONE);
            voiceLayout.setVisibility(VISIBLE);
            // The long-press target is the inner voice message view rather than the whole
            // VoiceLayout.
            bubble = voiceLayout.findViewById(R.id.ll_voice_msg);
        } else {
            // Any type other than text or voice shows a fixed placeholder string in the text view.
            textView.setText(R.string.chat_msg_other);
            textView.setVisibility(VISIBLE);
            voiceLayout.setVisibility(GONE);
            bubble = textView;
        }
        ImageView avatarImageView = isSend ? rightAvatarImageView : leftAvatarImageView;
        // The avatar is always that of the sender, placed on the side that matches the direction.
        EaseUserUtils.setUserAvatar(getContext(), message.getFrom(), avatarImageView);
        // The nick appears only on received messages when the caller asks for it; the chat
        // fragment asks for every chat type except single.
        leftNickTextView.setVisibility(showNick && !isSend ? VISIBLE : GONE);
        if (showNick && !isSend) {
            EaseUserUtils.setUserNick(message.getFrom(), leftNickTextView);
        }
    }

    /**
     * 消息内容；提示消息没有
     */
    public View getBubble() {
        return bubble;
    }

    public View getAvatarView() {
        // Picks the avatar on whichever side is visible; for a notice row both sides are gone, so
        // this returns the right avatar.
        return leftLayout.getVisibility() == VISIBLE ? leftAvatarImageView : rightAvatarImageView;
    }
}
