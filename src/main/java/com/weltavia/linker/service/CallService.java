/*
 * Drives one call through the Hyphenate call manager. Subclasses post the message codes to the
 * handler. Making a call starts the SDK call, arms the no-answer timeout and starts the looping
 * outgoing tone. Answer, reject and end first silence the tones. callType, username,
 * isInComingCall, callingState and callDruationText are shared state that saveCallRecord reads to
 * build the stored record. finish() detaches the listener, lets the subclass remove its window and
 * stops the service. onDestroy then releases sound and audio settings and clears the IS_CALING
 * flag that onCreate set.
 */
package com.weltavia.linker.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.easeui.EaseConstant;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.HintActivity;
import com.weltavia.linker.model.WjhTeacherDetailsModel;
import com.weltavia.linker.utils.UserInfoUtils;

/**
 * 通话服务的基类：拨打、接听、拒接、挂断（handler 消息 1 到 4），铃声、扬声器、未接超时和通话记录；
 * 子类在悬浮窗里画通话界面
 */
public abstract class CallService extends Service {
    /**
     * These codes are the only commands the handler acts on; any other what value falls through
     * the switch and does nothing.
     */
    protected static final int MSG_CALL_MAKE = 1;
    protected static final int MSG_CALL_ANSWER = 2;
    protected static final int MSG_CALL_REJECT = 3;
    protected static final int MSG_CALL_END = 4;
    /**
     * 对方 50 秒不接就挂断
     */
    private static final int CALL_TIMEOUT = 50 * 1000;

    /**
     * 0 语音，1 视频
     */
    protected int callType;
    /**
     * saveCallRecord gives the stored record message this id instead of the one the SDK assigns.
     */
    protected String msgid;
    protected String username;
    /**
     * Decides in saveCallRecord whether the record is a received message from username or a sent
     * message to username.
     */
    protected boolean isInComingCall;
    /**
     * Set to true only in the MSG_CALL_ANSWER branch below.
     */
    protected boolean isAnswered;
    protected WjhTeacherDetailsModel model;
    protected SoundPool soundPool;
    /**
     * Sound id in soundPool that is played when a call is made; streamID is the stream that play
     * returns, which stopHintSound stops.
     */
    protected int outgoing;
    protected int streamID;
    protected AudioManager audioManager;
    protected Ringtone ringtone;
    protected EMCallStateChangeListener callStateListener;
    /**
     * Starts as CANCED, which saveCallRecord has no case for, so a record saved before any other
     * state is set gets the default cancelled text.
     */
    protected CallingState callingState = CallingState.CANCED;
    /**
     * Used only when callingState is NORMAL, as the argument of the chat_call_duration string.
     */
    protected String callDruationText;

    /**
     * Routes the timeout through MSG_CALL_END so the tones are stopped and endCall is issued the
     * same way as a user hang-up.
     */
    protected Runnable timeoutHangup = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(MSG_CALL_END);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, so
     * every call-manager request below runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any HyphenateException from the call manager lands in the catch, which shows its
            // message and tears the service down through finish.
            try {
                switch (msg.what) {
                    case MSG_CALL_MAKE:
                        if (callType == 0) {
                            EMClient.getInstance().callManager().makeVoiceCall(username);
                        } else {
                            EMClient.getInstance().callManager().makeVideoCall(username);
                        }
                        // Arms the 50 s hang-up. Only finish and onDestroy remove it.
                        postDelayed(timeoutHangup, CALL_TIMEOUT);
                        // 等铃声加载好再放
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (soundPool != null) {
                                    // Arguments are left and right volume 0.3, priority 1, loop -1
                                    // (repeat until stopped) and rate 1; the tone keeps looping
                                    // until stopHintSound stops streamID.
                                    streamID = soundPool.play(outgoing, 0.3f, 0.3f, 1, -1, 1);
                                }
                            }
                        }, 300);
                        break;
                    case MSG_CALL_ANSWER:
                        // Answer, reject and end all silence the dial tone and ringtone before
                        // calling the SDK.
                        stopHintSound();
                        isAnswered = true;
                        EMClient.getInstance().callManager().answerCall();
                        break;
                    case MSG_CALL_REJECT:
                        stopHintSound();
                        EMClient.getInstance().callManager().rejectCall();
                        break;
                    case MSG_CALL_END:
                        stopHintSound();
                        EMClient.getInstance().callManager().endCall();
                        break;
                }
            } catch (HyphenateException e) {
                // 没有可用的通话：结束服务
                HHTipUtils.getInstance().showToast(CallService.this, e.getMessage());
                finish();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Stays "1" for the life of the service; onDestroy writes "0".
        UserInfoUtils.saveUserInfo(this, UserInfoUtils.IS_CALING, "1");
        // 不能画悬浮窗时请用户去设置里打开
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(this, HintActivity.class);
            // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    protected void openSpeakerOn() {
        // Both speaker methods switch to MODE_IN_COMMUNICATION before toggling the speaker;
        // onDestroy puts the mode back to MODE_NORMAL.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    protected void closeSpeakerOn() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * 停掉拨号音和来电铃声
     */
    protected void stopHintSound() {
        if (soundPool != null) {
            soundPool.stop(streamID);
        }
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
    }

    /**
     * 对方不在线：tag 为 "Techer" 或 "Friend"，对应的资料页收到广播后弹框让用户去留言
     */
    protected void showDialog(String msg, String tag) {
        // tag becomes the intent action, so only receivers registered with LocalBroadcastManager
        // for that exact action get the message.
        Intent intent = new Intent(tag);
        intent.putExtra("msg", msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 把这次通话的结果作为一条消息存进与对方的会话
     */
    protected void saveCallRecord() {
        // 0 marks a normal call, because every other branch stores a string resource id and those
        // are never 0. Example: a voice call in OFFLINE state gives the chat_voice_call text, a
        // space, then the The_other_party_is_not_online text.
        int result;
        switch (callingState) {
            case NORMAL:
                result = 0;
                break;
            case BEREFUESD:
                result = R.string.The_other_party_refused_to_accept;
                break;
            case OFFLINE:
                result = R.string.The_other_party_is_not_online;
                break;
            case BUSY:
                result = R.string.The_other_is_on_the_phone_please;
                break;
            case NORESPONSE:
                result = R.string.The_other_party_did_not_answer_new;
                break;
            case VERSION_NOT_SAME:
                result = R.string.call_version_inconsistent;
                break;
            case UNANSWERED:
                result = R.string.did_not_answer;
                break;
            default:
                result = R.string.Has_been_cancelled;
                break;
        }
        String content = getString(callType == 0 ? R.string.chat_voice_call : R.string.chat_video_call) + " "
                + (result == 0 ? getString(R.string.chat_call_duration, callDruationText) : getString(result));
        EMMessage message;
        // An incoming call is stored as a received message from username to the current user,
        // already marked read; an outgoing one is stored as a text send message to username.
        if (isInComingCall) {
            message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            message.setFrom(username);
            message.setTo(EMClient.getInstance().getCurrentUser());
            message.addBody(new EMTextMessageBody(content));
            message.setUnread(false);
        } else {
            message = EMMessage.createTxtSendMessage(content, username);
        }
        message.setMsgId(msgid);
        message.setAttribute(callType == 0 ? EaseConstant.MESSAGE_ATTR_IS_VOICE_CALL : EaseConstant.MESSAGE_ATTR_IS_VIDEO_CALL, true);
        // Status is set to SUCCESS so the record is not shown as pending or failed.
        message.setStatus(EMMessage.Status.SUCCESS);
        EMClient.getInstance().chatManager().saveMessage(message);
    }

    /**
     * 通话结束：不再听通话状态，移走悬浮窗，停止服务
     */
    protected void finish() {
        // The timeout is removed first so it cannot post MSG_CALL_END to the call manager after
        // teardown has begun. Then the listener is removed so later call-state callbacks stop. The
        // subclass removes its window before stopSelf.
        handler.removeCallbacks(timeoutHangup);
        if (callStateListener != null) {
            EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
        }
        doAfterStop();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending message and runnable, including the delayed tone start
        // and the timeout.
        handler.removeCallbacksAndMessages(null);
        stopHintSound();
        // Released and set to null, so stopHintSound and any late tone runnable skip it through
        // their null checks.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        UserInfoUtils.saveUserInfo(this, UserInfoUtils.IS_CALING, "0");
    }

    /**
     * 挂断后（已存通话记录）
     */
    protected abstract void doAfterHangUp();

    /**
     * 停止前移走界面
     */
    protected abstract void doAfterStop();

    protected abstract void doWhenUserOutLine();

    /**
     * saveCallRecord maps each value except NORMAL and CANCED to its own text; CANCED takes the
     * default branch.
     */
    public enum CallingState {
        NORMAL, BEREFUESD, OFFLINE, BUSY, NORESPONSE, VERSION_NOT_SAME, UNANSWERED, CANCED
    }
}
