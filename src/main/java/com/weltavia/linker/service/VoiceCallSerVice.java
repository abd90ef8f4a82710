/*
 * Runs a voice call as a system-alert window drawn over other apps by a service, for both outgoing
 * calls and incoming ones. onStartCommand registers an SDK call-state listener and fills in the
 * peer's name and avatar. It then starts either the outgoing tone or the ringtone. The listener
 * forwards each state to showHandler, which updates the views, picks a disconnect reason and, 200
 * ms after a disconnect, saves the record and runs doAfterHangUp. Each chronometer tick stores the
 * elapsed time in last_time; the tick also bills it against a teacher's account and can force a
 * hang-up. The zoom button swaps the full-screen view for a draggable 60 dp bubble, and tapping
 * the bubble restores the full-screen view.
 */
package com.weltavia.linker.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.weltavia.baseui.roundimageview.CircleImageView;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.chat.model.DemoHelper;
import com.weltavia.chat.transmittedManger.GetTransmittedMessage;
import com.weltavia.chat.transmittedManger.SendTransmittedMessage;
import com.weltavia.chat.widget.MyChronometer;
import com.weltavia.easeui.domain.EaseUser;
import com.weltavia.easeui.utils.EaseUserUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.HintTeachTimeActivity;
import com.weltavia.linker.activity.WjhScoreActivity;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.db.ContactsDao;
import com.weltavia.linker.model.WjhTeacherDetailsModel;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhDateUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.UUID;

/**
 * Service that owns the call overlay; it handles its own button clicks and chronometer ticks, and
 * relies on the inherited handler, call state and sound fields of CallService.
 */
public class VoiceCallSerVice extends CallService implements
		View.OnClickListener ,Chronometer.OnChronometerTickListener{
	/**
	 * Full-screen call layout; it is attached to the window manager while isSmallW is false.
	 */
	private View baseView;
	private ImageView hangupImageView, answerImageView, refuseBImageView;
	private TextView muteTextView, handsFreeTextView;
	private TextView callStateTextView;
	private TextView nickTextView;
	private TextView fromMsgBackTextView;
	private CircleImageView headImageView;
	private LinearLayout fromLayout;
	private LinearLayout callLayout;
	private TextView msgBackTextView;
	private MyChronometer chronometer;
	private TextView netwrokStatusVeiw;
	/**
	 * Small draggable bubble that replaces baseView while the call is minimised.
	 */
	private TextView bgCallTextView;
	private TextView zoomTextView;
	String connectingText;
	/**
	 * Set when the local user ends the call, by the hang-up button or a forced hang-up for low
	 * balance; chooses between the "hang up" and "other side hung up" texts on disconnect.
	 */
	private boolean endCallTriggerByMe = false;

	private boolean is_calling = false;
	/**
	 * Milliseconds since the chronometer base, refreshed on every tick; zero means the call was
	 * never timed, and doAfterHangUp then shows nothing.
	 */
	private  long last_time = 0;
	/**
	 * what-codes for showHandler messages; POST_DELAYED_CLOSE_MSG triggers the final teardown.
	 */
	private final int STATE_CONNECTING = 1;
	private final int STATE_CONNECTED = 2;
	private final int STATE_ACCEPTED = 3;
	private final int STATE_NETWORK_UNSTABLE = 4;
	private final int STATE_NETWORK_NORMAL = 5;
	private final int STATE_VOICE_PAUSE = 6;
	private final int STATE_VOICE_RESUME = 7;
	private final int STATE_DISCONNNECTED = 8;
	private final int POST_DELAYED_CLOSE_MSG = 9;
	private boolean isMuteState;
	private boolean isHandsfreeState;
	/**
	 * True while the bubble, not baseView, is in the window; doAfterStop and the bubble's touch
	 * handler read it to know which view to remove.
	 */
	private boolean isSmallW = false;
	/**
	 * params is the full-screen layout; callParams is the bubble layout, built lazily and kept so
	 * the bubble keeps its dragged position.
	 */
	private LayoutParams params;
	private WindowManager wm;
	private LayoutParams callParams;
	private final String TAG = "VoiceCallSerVice";
	/**
	 * Set when the call is cut because the balance ran out, so doAfterHangUp opens the low-balance
	 * hint instead of the score screen.
	 */
	private boolean compelled_hangup = false;
	@Override
	public void onCreate(){
		super.onCreate();
		// The application context's window manager hosts both overlay views for the whole life of
		// the service.
		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		params = new LayoutParams();
		// A system-alert type lets the call screen appear without an activity; the flags wake the
		// screen, show it over the lock screen and keep it on, and they pass focus and outside
		// touches through.
		params.type = LayoutParams.TYPE_SYSTEM_ALERT;
		params.format = PixelFormat.RGBA_8888;
		params.flags = LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| LayoutParams.FLAG_TURN_SCREEN_ON
				| LayoutParams.FLAG_DISMISS_KEYGUARD
				| LayoutParams.FLAG_KEEP_SCREEN_ON
				| LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_NOT_FOCUSABLE;
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		baseView = View.inflate(this, R.layout.em_activity_voice_call, null);
		bgCallTextView = new TextView(this);
		bgCallTextView.setBackgroundResource(R.mipmap.zoom_voice_call);
		// Marks a voice call as active app-wide; onDestroy clears it.
		DemoHelper.getInstance().isVoiceCalling = true;
		callType = 0;
		refuseBImageView = (ImageView) baseView
				.findViewById(R.id.img_voice_call_from_refuse);
		answerImageView = (ImageView) baseView
				.findViewById(R.id.img_voice_call_from_up);
		hangupImageView = (ImageView) baseView
				.findViewById(R.id.img_voice_call_up);
		muteTextView = (TextView) baseView.findViewById(R.id.tv_voice_call_mute);
		handsFreeTextView = (TextView) baseView
				.findViewById(R.id.tv_voice_call_voice);
		callStateTextView = (TextView) baseView.findViewById(R.id.tv_call_state);
		nickTextView = (TextView) baseView.findViewById(R.id.tv_nick);
		chronometer = (MyChronometer) baseView.findViewById(R.id.chronometer);
		netwrokStatusVeiw = (TextView) baseView.findViewById(R.id.tv_network_status);
		callLayout = (LinearLayout) baseView.findViewById(R.id.ll_call_voioce_calling);
		fromLayout = (LinearLayout) baseView.findViewById(R.id.ll_call_voice_from);
		fromMsgBackTextView = (TextView) baseView.findViewById(R.id.tv_call_vedio_from_msg_back);
		msgBackTextView = (TextView) baseView.findViewById(R.id.tv_voice_call_msg);
		headImageView = (CircleImageView) baseView.findViewById(R.id.img_call_voice_head);
		zoomTextView = (TextView) baseView.findViewById(R.id.tv_call_voice_zoom);
		// The view is attached before any call state arrives, so showHandler can update it at any
		// time afterwards.
		wm.addView(baseView, params);
		refuseBImageView.setOnClickListener(this);
		answerImageView.setOnClickListener(this);
		hangupImageView.setOnClickListener(this);
		muteTextView.setOnClickListener(this);
		handsFreeTextView.setOnClickListener(this);
		fromMsgBackTextView.setOnClickListener(this);
		msgBackTextView.setOnClickListener(this);
		zoomTextView.setOnClickListener(this);
		chronometer.setOnChronometerTickListener(this);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("cyb","onStartCommand");
		// The listener is registered before anything else, so no state change from the SDK is lost
		// while the views are being filled in.
		addCallStateListener();
		msgid = UUID.randomUUID().toString();
		username = intent.getStringExtra("username");
		isInComingCall = intent.getBooleanExtra("isComingCall",
				false);
		// Only the caller sends a transmitted message with the USER_INFO action to the peer.
		if(!isInComingCall){
			SendTransmittedMessage.sendMessage(username,false,this, GetTransmittedMessage.Action.USER_INFO.toString());
		}
		// A non-null model marks a paid call with a teacher, and it turns on billing in
		// onChronometerTick and doAfterHangUp.
		model = (WjhTeacherDetailsModel) intent.getSerializableExtra("model");

		// 设置通话人
		nickTextView.setText(username);
		EaseUser user = EaseUserUtils.getUserInfo(username);
		if (user != null) {
			HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, user.getAvatar(), headImageView);
			// 设置通话人的名称
			ContactsDao contactsDao = new ContactsDao(getBaseContext());
			String mark = contactsDao.getMark(username);
			if (TextUtils.isEmpty(mark)) {
				nickTextView.setText(user.getNick());
			}else {
				nickTextView.setText(mark);
			}
		}
		// 拨打方
		if (!isInComingCall) {
			// Outgoing calls load the dialling tone into a one-stream SoundPool; the stream is
			// stopped when the call is accepted.
			soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
			outgoing = soundPool.load(this, R.raw.em_outgoing, 1);
			callLayout.setVisibility(View.VISIBLE);
			fromLayout.setVisibility(View.GONE);
			connectingText = getResources().getString(
					R.string.Are_connected_to_each_other);
			callStateTextView.setText(connectingText);
			handler.sendEmptyMessage(STATE_CONNECTING);
		} else {
			// 电话铃声，如果应用被关闭，系统会恢复默认电话铃声
			Uri ringUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			// Incoming calls ring through the default ringtone with ringtone mode and the speaker
			// on; answering switches the speaker back off.
			audioManager.setMode(AudioManager.MODE_RINGTONE);
			audioManager.setSpeakerphoneOn(true);
			ringtone = RingtoneManager.getRingtone(this, ringUri);
			if (ringtone != null) ringtone.play();
		}
		// If the system kills the service it is not restarted, because a call cannot resume
		// without the original intent.
		return START_NOT_STICKY ;
	}
	void addCallStateListener() {
		// The SDK invokes this callback; each state is turned into a showHandler message so all
		// view changes run on the handler's thread.
		callStateListener = new EMCallStateChangeListener() {
			@Override
			public void onCallStateChanged(final CallState callState, final CallError error) {
				Message msg = showHandler.obtainMessage();
				switch (callState) {
				case CONNECTING: // 正在连接对方
					Log.i("cyb", "正在连接对方");
					msg.what = STATE_CONNECTING;
					// CONNECTING carries the connecting text, but showHandler reads the field
					// directly; CONNECTED passes its text in msg.obj.
					msg.obj = connectingText;
					showHandler.sendMessage(msg);
					break;
				case CONNECTED: // 双方已经建立连接
					Log.i("cyb", "双方已经建立连接");
					String connectedText = getResources().getString(
							R.string.have_connected_with);
					msg.what = STATE_CONNECTED;
					msg.obj = connectedText;
					showHandler.sendMessage(msg);
					break;
				case ACCEPTED: // 电话接通成功
					Log.i("cyb", "电话接通成功");
					// On acceptance the speaker is forced on and the flag is set before the
					// message is posted, so showHandler sees handsfree as active.
					if(!isHandsfreeState){
						openSpeakerOn();
						isHandsfreeState = true;
					}
					// The call is established, so the pending timeoutHangup runnable on the
					// inherited handler is cancelled.
					handler.removeCallbacks(timeoutHangup);
					msg.what = STATE_ACCEPTED;
					showHandler.sendMessage(msg);
					break;
				case NETWORK_UNSTABLE: // 网络不稳定
					msg.what = STATE_NETWORK_UNSTABLE;
					// NETWORK_UNSTABLE and DISCONNECTED pass the CallError in msg.obj, where
					// showHandler uses it to choose the text.
					msg.obj = error;
					showHandler.sendMessage(msg);
					Log.i("cyb", "NETWORK_UNSTABLE");
					break;
				case NETWORK_NORMAL: // 网络恢复正常
					Log.i("cyb", "NETWORK_NORMAL");
					msg.what = STATE_NETWORK_NORMAL;
					showHandler.sendMessage(msg);
					break;
				case VOICE_PAUSE:
					Log.i("cyb", "VOICE_PAUSE");
					msg.what = STATE_VOICE_PAUSE;
					showHandler.sendMessage(msg);
					break;
				case VOICE_RESUME: // 语音恢复
					Log.i("cyb", "VOICE_RESUME");
					msg.what = STATE_VOICE_RESUME;
					showHandler.sendMessage(msg);
					break;
				case DISCONNECTED: // 电话断了
					Log.i("cyb", "电话断了");
					handler.removeCallbacks(timeoutHangup);
					msg.what = STATE_DISCONNNECTED;
					msg.obj = error;
					showHandler.sendMessage(msg);
					break;
				default:
					break;
				}

			}
		};
		EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener);

	}
	@SuppressLint("HandlerLeak")
	private Handler showHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STATE_CONNECTING: // 正在连接对方
				callStateTextView.setText(connectingText);
				break;
			case STATE_CONNECTED: // 双方已经建立连接
				callStateTextView.setText(msg.obj + "");
				break;
			case STATE_ACCEPTED: // 电话接通成功
				// 关闭旋律
				stopHintSound();
				handsFreeTextView.setTextColor(getResources().getColor(R.color.common_green));
				handsFreeTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.voice_selector, 0, 0);
				// The outgoing tone may never have been started, for example on an incoming call,
				// so a failure to stop it is ignored.
				try {
					if(soundPool != null){
						soundPool.stop(streamID);
					}
				} catch (Exception e) {

				}
				// 通话没用扬声器办法
				if (!isHandsfreeState) {
					closeSpeakerOn();
				}
				// 显示时长
				chronometer.setVisibility(View.VISIBLE);
				// The base is reset to now, so last_time counts only talk time, not ringing time.
				chronometer.setBase(SystemClock.elapsedRealtime());
				// 开始计时
				chronometer.start();
				String inCallText = getResources().getString(
						R.string.In_the_call);
				callStateTextView.setText(inCallText);
				fromLayout.setVisibility(View.GONE);
				callLayout.setVisibility(View.VISIBLE);
				zoomTextView.setVisibility(View.VISIBLE);
				// Marks the call as answered normally; the outgoing-call branch of the disconnect
				// logic below depends on this.
				callingState = CallingState.NORMAL;
				break;
			case STATE_NETWORK_UNSTABLE: // 网络不稳定
				EMCallStateChangeListener.CallError fergus = (EMCallStateChangeListener.CallError) msg.obj;
				netwrokStatusVeiw.setVisibility(View.VISIBLE);
				// ERROR_NO_DATA gets its own message; any other error shows the generic
				// unstable-network text.
				if (fergus == EMCallStateChangeListener.CallError.ERROR_NO_DATA) {
					netwrokStatusVeiw.setText(R.string.no_call_data);
				} else {
					netwrokStatusVeiw.setText(R.string.network_unstable);
				}
				break;
			case STATE_NETWORK_NORMAL: // 网络恢复正常
				netwrokStatusVeiw.setVisibility(View.INVISIBLE);
				break;
			case STATE_VOICE_PAUSE:
				break;
			case STATE_VOICE_RESUME: // 语音恢复
				break;
			case STATE_DISCONNNECTED: // 电话断了
				Log.i("cyb", "电话断了  STATE_DISCONNNECTED");
				stopHintSound();
				// Teardown is scheduled first, and the text below is shown during the 200 ms
				// before it runs.
				postDelayedCloseMsg();
				EMCallStateChangeListener.CallError fError = (EMCallStateChangeListener.CallError) msg.obj;
				chronometer.stop();
				// The shown duration is captured after stopping, for the call record saved in the
				// POST_DELAYED_CLOSE_MSG step.
				callDruationText = chronometer.getText().toString();
				String refusedText = getResources().getString(
						R.string.The_other_party_refused_to_accept);
				String connectionFailedText = getResources().getString(
						R.string.Connection_failure);
				String offlineText = getResources().getString(
						R.string.The_other_party_is_not_online);
				String busyText = getResources().getString(
						R.string.The_other_is_on_the_phone_please);
				String noAnswerText = getResources().getString(
						R.string.The_other_party_did_not_answer_new);
				String hangUpText = getResources().getString(
						R.string.hang_up);
				String otherHangUpText = getResources().getString(
						R.string.The_other_is_hang_up);
				String unansweredText = getResources().getString(
						R.string.did_not_answer);
				String cancelledText = getResources().getString(
						R.string.Has_been_cancelled);
				String hangUpFallbackText = getResources().getString(
						R.string.hang_up);


				// Known SDK errors map straight to a calling state and text; the final branch
				// covers ordinary endings, using who answered and who hung up.
				if (fError == EMCallStateChangeListener.CallError.REJECTED) {
					callingState = CallingState.BEREFUESD;
					callStateTextView.setText(refusedText);
				} else if (fError == EMCallStateChangeListener.CallError.ERROR_TRANSPORT) {
					callStateTextView.setText(connectionFailedText);
					// A transport failure opens a "not online" dialog, with the teacher or friend
					// variant chosen by whether a model is present.
					if(model != null){
						showDialog(getString(R.string.teacher_not_online),"Techer");

					} else{
						showDialog(getString(R.string.friend_not_online),"Friend");
					}
				} else if (fError == EMCallStateChangeListener.CallError.ERROR_UNAVAILABLE) {
					callingState = CallingState.OFFLINE;
					callStateTextView.setText(offlineText);
				} else if (fError == EMCallStateChangeListener.CallError.ERROR_BUSY) {
					callingState = CallingState.BUSY;
					callStateTextView.setText(busyText);
				} else if (fError == EMCallStateChangeListener.CallError.ERROR_NORESPONSE) {
					callingState = CallingState.NORESPONSE;
					callStateTextView.setText(noAnswerText);
				} else if (fError == EMCallStateChangeListener.CallError.ERROR_LOCAL_SDK_VERSION_OUTDATED
						|| fError == EMCallStateChangeListener.CallError.ERROR_REMOTE_SDK_VERSION_OUTDATED) {
					callingState = CallingState.VERSION_NOT_SAME;
					callStateTextView.setText(R.string.call_version_inconsistent);
				} else {
					// Example: an outgoing call the peer never answered, hung up locally, has
					// isAnswered false and callingState not NORMAL, so it is recorded as
					// cancelled.
					if (isAnswered) {
						callingState = CallingState.NORMAL;
						if (endCallTriggerByMe) {
							callStateTextView.setText(hangUpText);
						} else {
							callStateTextView.setText(otherHangUpText);
						}
					} else {
						if (isInComingCall) {
							callingState = CallingState.UNANSWERED;
							callStateTextView.setText(unansweredText);
						} else {
							if (callingState != CallingState.NORMAL) {
								callingState = CallingState.CANCED;
								callStateTextView.setText(cancelledText);
							} else {
								callStateTextView.setText(hangUpFallbackText);
							}
						}
					}
				}
				break;
			case POST_DELAYED_CLOSE_MSG:
				Log.i("cyb", "电话断了  POST_DELAYED_CLOSE_MSG");
				saveCallRecord();
				// The fade starts, but doAfterHangUp and finish run right after it in the same
				// message.
				Animation animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setDuration(800);// 设置动画持续时间
				baseView.findViewById(R.id.root_layout).startAnimation(animation);

				doAfterHangUp();
				finish();
				break;

			}
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_call_voice_zoom: // 缩小
			// Minimises the call into the draggable bubble.
			addViewToWindows();
			break;
		case R.id.tv_voice_call_msg: // 回复短信
		case R.id.tv_call_vedio_from_msg_back: // 回复短信
			// Both reply buttons post what-code 3 to the inherited handler, the same code the
			// refuse button posts, and then open the chat with this peer in a new task.
			refuseBImageView.setEnabled(false);
			handler.sendEmptyMessage(3);
			Intent intent = new Intent();
			intent.setClass(VoiceCallSerVice.this, ChatActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("userId", username);
			startActivity(intent);
			break;
		case R.id.tv_voice_call_mute: // 静音
			// The mute flag is flipped even if the SDK call fails, because the exception is only
			// printed.
			if (isMuteState) {
				// 关闭静音
				try {
					EMClient.getInstance().callManager().resumeVoiceTransfer();
				} catch (HyphenateException e) {
					e.printStackTrace();
				}
				muteTextView.setCompoundDrawablesWithIntrinsicBounds( 0,R.drawable.mute, 0, 0);
				muteTextView.setTextColor(getResources().getColor(R.color.common_black));
				isMuteState = false;
			} else {
				// 打开静音
				muteTextView.setCompoundDrawablesWithIntrinsicBounds( 0,R.drawable.mute_seclector, 0, 0);
				muteTextView.setTextColor(getResources().getColor(R.color.common_green));
				try {
					EMClient.getInstance().callManager().pauseVoiceTransfer();
				} catch (HyphenateException e) {
					e.printStackTrace();
				}
				isMuteState = true;
			}
			break;
		case R.id.img_voice_call_up: // 挂断电话
			// The button is disabled so a second tap cannot post the hang-up code again;
			// endCallTriggerByMe makes the disconnect text read as a local hang-up.
			hangupImageView.setEnabled(false);
			chronometer.stop();
			endCallTriggerByMe = true;
			callStateTextView.setText(getResources().getString(
					R.string.hanging_up));
			handler.sendEmptyMessage(4);
			break;
		case R.id.tv_voice_call_voice: // 免提

			// Toggles between earpiece and speaker and keeps the button's icon, colour and flag in
			// step with the route.
			if (isHandsfreeState) {
				handsFreeTextView.setCompoundDrawablesWithIntrinsicBounds( 0,R.drawable.voice, 0, 0);
				handsFreeTextView.setTextColor(getResources().getColor(R.color.common_black));
				closeSpeakerOn();
				isHandsfreeState = false;
			} else {
				handsFreeTextView.setTextColor(getResources().getColor(R.color.common_green));
				handsFreeTextView.setCompoundDrawablesWithIntrinsicBounds( 0,R.drawable.voice_selector, 0, 0);
				openSpeakerOn();
				isHandsfreeState = true;
			}
			break;
		case R.id.img_voice_call_from_refuse: // 拒绝接电话
			refuseBImageView.setEnabled(false);
			handler.sendEmptyMessage(3);
			break;
		case R.id.img_voice_call_from_up: // 接电话
			answerImageView.setEnabled(false);
			// Switches off the speaker that the ringtone turned on, then posts what-code 2 to the
			// inherited handler; the button is disabled so it cannot be posted twice.
			closeSpeakerOn();
			// 接起电话监听
			callStateTextView.setText("正在接听...");
			handler.sendEmptyMessage(2);
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		DemoHelper.getInstance().isVoiceCalling = false;
	}
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onChronometerTick(Chronometer chronometer) {
		// Elapsed talk time in ms; doAfterHangUp also reads this value.
		last_time =  (SystemClock.elapsedRealtime() - chronometer.getBase());

		if (model != null){
			float account = WjhTypeChangeUtils.getFloat(model.getAccount(), 0);
			Log.i("cyb", "通话时间  account="+"="+account);
			float price = WjhTypeChangeUtils.getFloat(model.getNum_price(), 0);
			// Minutes started, counting the current partial minute: at 65,000 ms, 65000/60000 = 1,
			// plus 1 = 2; with price 3 and account 5, 2*3 = 6 > 5, so the call is cut.
			int time = (int) last_time / (1000 * 60) + 1;
			Log.i("cyb", "通话时间  account=="+account+"pay=="+ (price * time/ 60));
			if (time * price > account){
				hangupImageView.setEnabled(false);
				chronometer.stop();
				endCallTriggerByMe = true;
				callStateTextView.setText(getResources().getString(
						R.string.hanging_up));
				HHTipUtils.getInstance().showToast(getBaseContext(), R.string.account_not_enougth);
				// Same steps as a manual hang-up, plus a toast and the flag that sends
				// doAfterHangUp to the low-balance hint.
				compelled_hangup = true;
				handler.sendEmptyMessage(4);
			}
		}
		Log.i("cyb", "通话时间  time=="+last_time);
	}
	/** 保存通话时间 */
	@Override
	protected void doAfterHangUp() {
		// Runs only if the chronometer ticked at least once, that is the call was accepted.
		if (last_time != 0){
			if(model != null){
				float account = WjhTypeChangeUtils.getFloat(model.getAccount(), 0);
				float price = WjhTypeChangeUtils.getFloat(model.getNum_price(), 0);
				// Rounds up to whole minutes: 65,000 ms gives (65 + 59) / 60 = 2, while exactly
				// 60,000 ms gives 119 / 60 = 1.
				int time = (int) (last_time/1000 + 59 )/60;
				float expenditure = time*price;
				// The charge is capped at the balance: with 2 minutes at price 3 and account 5,
				// expenditure becomes 5.
				if (expenditure > account) expenditure = account;
				Intent intent = new Intent();
				model.setExpenditure(expenditure+"");
				model.setLast_time(last_time+"");
				if(compelled_hangup){
					intent.setClass(VoiceCallSerVice.this, HintTeachTimeActivity.class);
					intent.putExtra("msg",getString(R.string.account_not_enougth));
				}else{
					intent.setClass(this, WjhScoreActivity.class);
				}
				intent.putExtra("model", model);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}else {

				// With no model, only a teacher who received the call sees a hint with the
				// formatted teaching time.
				if (isInComingCall && "1".equals(UserInfoUtils.getUserInfo(this,"is_teacher"))){
					String msg = getString(R.string.teach_time)+ WjhDateUtils.formateTime(last_time);
					Intent intent = new Intent();
					intent.setClass(VoiceCallSerVice.this, HintTeachTimeActivity.class);
					intent.putExtra("msg",msg);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		}


	}
	@Override
	protected void doAfterStop() {
		Log.i(TAG,"doAfterStop  isSmallW=="+isSmallW);
		// Removes whichever overlay is attached at that moment, then resets the flag for the next
		// attach.
		if(isSmallW)
			wm.removeView(bgCallTextView);
		else
			wm.removeView(baseView);
		isSmallW = false;
	}

	@Override
	protected void doWhenUserOutLine() {
	}

	/**
	 * 缩小为可拖动的悬浮窗，点击后恢复通话界面
	 */
	protected void addViewToWindows() {
		// The flag is set before the swap, so a stop arriving now removes the bubble rather than
		// baseView.
		isSmallW = true;
		Log.i(TAG,"addViewToWindows  removeView baseView  isSmallW =="+isSmallW);
			wm.removeView(baseView);
		if (callParams == null) {
			callParams = new LayoutParams();
			callParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
			callParams.format = PixelFormat.RGBA_8888;
			callParams.flags = LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| LayoutParams.FLAG_TURN_SCREEN_ON
					| LayoutParams.FLAG_DISMISS_KEYGUARD
					| LayoutParams.FLAG_KEEP_SCREEN_ON
					| LayoutParams.FLAG_NOT_TOUCH_MODAL
					| LayoutParams.FLAG_NOT_FOCUSABLE;
			// The bubble is a 60 by 60 dp square; its x and y start at their defaults and then
			// follow drags.
			callParams.width = HHDensityUtils.dip2px(this, 60);
			callParams.height = HHDensityUtils.dip2px(this, 60);
		}
		bgCallTextView.setOnTouchListener(new View.OnTouchListener() {
			// State for one gesture: the raw touch point and the bubble position at ACTION_DOWN,
			// plus the largest axis offset seen so far.
			int lastX;
			int lastY;
			int paramX, paramY;
			int dMax = 0;
			boolean isMove = false;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					paramX = callParams.x;
					paramY = callParams.y;
					dMax = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					// Offsets are measured from the ACTION_DOWN point, not from the last move, so
					// the bubble follows the finger without drifting.
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					int dpath = Math.max(Math.abs(dx), Math.abs(dy));
					dMax = (int) Math.max(dpath, dMax);
					callParams.x = paramX + dx;
					callParams.y = paramY + dy;
					Log.i(TAG,"dx" + dx + "dy=="+dy);
					wm.updateViewLayout(v, callParams);
					// A gesture counts as a drag once either axis moves more than 10 px: moving 4
					// px and lifting counts as a tap, while 30 px keeps the bubble minimised.
					if (dMax > 10) isMove = true;
					break;
				case MotionEvent.ACTION_UP:
					Log.i(TAG,"isMove" +isMove);
					// A tap restores the full-screen view, with the flag cleared before the swap
					// so doAfterStop removes the right view.
					if (!isMove) {
						isSmallW = false;
						Log.i(TAG,"removeView bgCallTextView isSmallW=="+isSmallW);
						wm.removeView(bgCallTextView);
						wm.addView(baseView, params);
					}
					isMove = false;
					break;
				}
				// Every event is consumed, so the bubble never gets a separate click.
				return true;
			}
		});
		wm.addView(bgCallTextView, callParams);
	}

	private void postDelayedCloseMsg() {
		// The close message is posted 200 ms later through the inherited handler, giving the
		// disconnect text time to appear before the teardown.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				showHandler.sendEmptyMessage(POST_DELAYED_CLOSE_MSG);
			}
		}, 200);
	}

}
