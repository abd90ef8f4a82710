/*
 * Shows one voice answer (author avatar, nickname, time, praise count and playable voice) above a
 * two-page pager of comment lists, one for teachers and one for students, switched by a radio
 * group placed in the title bar. Praising, cancelling a praise and posting a recorded voice
 * comment each run a network call on a new thread and post the parsed response code as a Message.
 * processHandlerMsg then updates the shared model and the views, and sends a local broadcast keyed
 * by the caller's "posi" extra. initValues relies on the views found in initView, and reads model
 * from the intent before setAnswerInfo and bindInfoToFragment use it. Voice playback is stopped on
 * pause, on destroy and on every page change.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.imp.HHTopViewManagerImp;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.CommonViewPagerAdapter;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.fragment.WjhCommentParentFragment;
import com.weltavia.linker.model.WjhAnswerFromModel;
import com.weltavia.linker.model.WjhAnswerModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.MediaPlayerUtils;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhDateUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;
import com.weltavia.linker.view.RecordButton;
import com.weltavia.linker.view.VoiceLayout;

import java.util.ArrayList;
import java.util.List;

public class WjhCommentActivity extends HHBaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private LinearLayout bottomLayout;
	private RadioGroup switchRadioGroup;
	private RadioButton teacherRadioButton;
	private RadioButton studentRadioButton;
	private RoundedImageView imageView;
	private TextView nickNameTextView;
	private TextView agreeNumTextView;
	private TextView creatTimeTextView;
	private VoiceLayout voiceLayout;
	private TextView lookPraiseTextView;
	private RecordButton commentRecordButton;
	
	private ViewPager viewPager;
	private CommonViewPagerAdapter adapter;
	private WjhCommentParentFragment teacherFragment;
	private WjhCommentParentFragment studentFragment;
	
	/**
	 * Answer passed in through the "answerModel" extra; its praise and comment counts are strings
	 * that are changed in place after successful requests and then sent out again in the
	 * refreshComment broadcast.
	 */
	private WjhAnswerModel model;
	
	/**
	 * The what codes of the three background requests' Messages; they must stay distinct because
	 * processHandlerMsg dispatches on them.
	 */
	private static final int ZAN = 0;
	private static final int CANCEL_ZAN = 0 + 1;
	private static final int COMMENT = 0 + 2;
	
	/**
	 * Drop repeat taps while a praise or cancel request is running; each is set before its thread
	 * starts and cleared only when processHandlerMsg receives its result.
	 */
	private boolean isZaning = false;
	private boolean isCancelZaning = false;
	
	@Override
	public View initView() {
		View ret = View.inflate(getPageContext(), R.layout.activity_wjh_comment, null);
		
		viewPager = (ViewPager) getViewByID(ret, R.id.vp_wjh_comment);
		
		// Inflated apart from ret because initValues attaches this group to the title bar rather
		// than to the page layout.
		switchRadioGroup = (RadioGroup) View.inflate(getPageContext(), R.layout.include_wjh_switch_button, null);
		teacherRadioButton = (RadioButton) getViewByID(switchRadioGroup, R.id.rb_wjh_sb_one);
		studentRadioButton = (RadioButton) getViewByID(switchRadioGroup, R.id.rb_wjh_sb_two);
		
		imageView = (RoundedImageView) getViewByID(ret, R.id.img_wjh_fcp);
		nickNameTextView = (TextView) getViewByID(ret, R.id.tv_wjh_fh_comment_nick_name);
		creatTimeTextView = (TextView) getViewByID(ret, R.id.tv_wjh_comment_creat_time);
		agreeNumTextView = (TextView) getViewByID(ret, R.id.tv_wjh_comment_agree);
		lookPraiseTextView = (TextView) getViewByID(ret, R.id.tv_wjh_comment_praise);
		voiceLayout = (VoiceLayout) getViewByID(ret, R.id.voice_wjh_comment);
		commentRecordButton = (RecordButton) getViewByID(ret, R.id.record_wjh_comment_comment);
		bottomLayout = (LinearLayout) getViewByID(ret, R.id.ll_wjh_comment_bottom);

		return ret;
	}

	@Override
	public void initValues() {
		// When the caller passes isFromComm as true, the bottom record bar is hidden, so no
		// comment can be recorded from this screen.
		if (getIntent().getBooleanExtra("isFromComm", false)) {
			bottomLayout.setVisibility(View.GONE);
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
		}
		
		teacherRadioButton.setText(R.string.teacher_comm);
		studentRadioButton.setText(R.string.stu_comm);
		
		model = (WjhAnswerModel) getIntent().getSerializableExtra("answerModel");
		
		setAnswerInfo();
		
		// The switch is added, centred, only when the active top manager is the default one;
		// otherwise it is never attached and pages change only by swiping.
		HHTopViewManagerImp mgrImp = getTopManager().getAvalibleManager();
		if (mgrImp instanceof HHDefaultTopViewManager) {
			HHDefaultTopViewManager defaultTopViewManager = (HHDefaultTopViewManager) mgrImp;
			RelativeLayout titleLayout = (RelativeLayout) defaultTopViewManager.getTopView();
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			switchRadioGroup.setLayoutParams(lp);
			titleLayout.addView(switchRadioGroup);
		}
		
		List<Fragment> fragments = new ArrayList<Fragment>();
		// Page 0 is the teacher list ("1") and page 1 the student list ("0"); onClick,
		// onPageSelected and the refresh after a comment all depend on this order.
		teacherFragment = bindInfoToFragment("1");
		studentFragment = bindInfoToFragment("0");
		fragments.add(0, teacherFragment);
		fragments.add(1, studentFragment);
		adapter = new CommonViewPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		
		commentRecordButton.setText(R.string.comment);
	}
	
	@Override
	public void initListeners() {
		lookPraiseTextView.setOnClickListener(this);
		teacherRadioButton.setOnClickListener(this);
		studentRadioButton.setOnClickListener(this);
		viewPager.addOnPageChangeListener(this);
		agreeNumTextView.setOnClickListener(this);
		imageView.setOnClickListener(this);
		commentRecordButton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			@Override
			public void onFinishedRecord(String audioPath, int recordTime) {
				// A finished recording is sent only for a logged-in user; otherwise the login tip
				// screen opens and the recording is not posted.
				if (!UserInfoUtils.isLogin(getPageContext())) {
					Intent intent = new Intent(getPageContext(), LoginTipActivity.class);
					startActivity(intent);
				} else {
					comment(audioPath, recordTime);
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops any answer or comment voice so that audio does not keep playing once the screen is
		// no longer in front.
		MediaPlayerUtils.getInstance(getPageContext()).stopVoice();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MediaPlayerUtils.getInstance(getPageContext()).stopVoice();
	}
	
	/**
	 * Reloads the teacher list at the given page number; refreshStudent does the same for the
	 * student list.
	 */
	public void refreshTeacher (int pageNum) {
		teacherFragment.refreshFragment(pageNum);
	}
	
	public void refreshStudent (int pageNum) {
		studentFragment.refreshFragment(pageNum);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.img_wjh_fcp:
			intent = new Intent(getPageContext(), AnswerPraiseDetailActivity.class);
			intent.putExtra("id", model.getFrom().getUser_id());
			startActivity(intent);
			break;
		case R.id.tv_wjh_comment_agree:
			if (!UserInfoUtils.isLogin(getPageContext())) {
				intent = new Intent(getPageContext(), LoginTipActivity.class);
				startActivity(intent);
			} else {
				// is_star "1" means the current user has already praised the answer, so a tap
				// cancels it; any other value sends a new praise.
				if ("1".equals(model.getIs_star())) {
					cancelZan();
				} else {
					zan();
				}
			}
			break;
		case R.id.tv_wjh_comment_praise:
			intent = new Intent(getPageContext(), AnswerPraiseListActivity.class);
			intent.putExtra("id", model.getId());
			startActivity(intent);
			break;
		case R.id.rb_wjh_sb_one:
			switchRadioGroup.check(R.id.rb_wjh_sb_one);
			viewPager.setCurrentItem(0);
			break;
		case R.id.rb_wjh_sb_two:
			switchRadioGroup.check(R.id.rb_wjh_sb_two);
			viewPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Changing pages stops playback from the previous list; checking the matching button keeps
		// the title switch in step with swipes.
		MediaPlayerUtils.getInstance(getPageContext()).stopVoice();
		if (position == 0) {
			teacherRadioButton.setChecked(true);
		} else {
			studentRadioButton.setChecked(true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	/**
	 * Each list fragment gets the teacher flag string that picks its list, the answer id, both
	 * comment counts and the caller's posi (-1 when that extra is absent).
	 */
	private WjhCommentParentFragment bindInfoToFragment (String isTeacher) {
		WjhCommentParentFragment fragment = new WjhCommentParentFragment();
		Bundle data = new Bundle();
		data.putString("isTeacher", isTeacher);
		data.putString("id", model.getId());
		data.putString("teacherCommentNum", model.getTeacher_comment_num());
		data.putString("stuCommentNum", model.getStudent_comment_num());
		data.putInt("posi", getIntent().getIntExtra("posi", -1));
		fragment.setArguments(data);
		return fragment;
	}
	
	private void setAnswerInfo () {
		WjhAnswerFromModel fromModel = model.getFrom();
		// The default head image is used until, or instead of, the author's avatar.
		HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, fromModel.getAvatar(), imageView);
		nickNameTextView.setText(fromModel.getNickname());
		agreeNumTextView.setText(model.getStar_num());
		creatTimeTextView.setText(WjhDateUtils.formateTime(getPageContext(), model.getCreate_at()));
		voiceLayout.setVoiceTime(model.getAudio_time());
		voiceLayout.setVoiceUrl(model.getAudio());
		if ("1".equals(model.getIs_star())) {//已点赞
			agreeNumTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_checked, 0, 0, 0);
		} else {
			agreeNumTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise, 0, 0, 0);
		}
	}
	
	/**
	 * The praise request runs on a new thread to keep the network call off the main thread; its
	 * response code travels in arg1 of a ZAN Message to processHandlerMsg, which also closes the
	 * progress dialog.
	 */
	private void zan () {
		if (!isZaning) {
			isZaning = true;
			final String id = model.getId();
			HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.zaning);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String ret = WjhDataManager.zan(getPageContext(), id);
					int code = JsonParse.getResponceCode(ret);
					Message msg = getHandler().obtainMessage();
					msg.what = ZAN;
					msg.arg1 = code;
					getHandler().sendMessage(msg);
				}
			}).start();
		}
	}
	
	/**
	 * Same flow as zan, but it sends the cancel request and a CANCEL_ZAN Message.
	 */
	private void cancelZan () {
		if (!isCancelZaning) {
			isCancelZaning = true;
			final String id = model.getId();
			HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.cancel_zaning);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String ret = WjhDataManager.cancelZan(getPageContext(), id);
					int code = JsonParse.getResponceCode(ret);
					Message msg = getHandler().obtainMessage();
					msg.what = CANCEL_ZAN;
					msg.arg1 = code;
					getHandler().sendMessage(msg);
				}
			}).start();
		}
	}
	
	/**
	 * Posts the recording as a reply to the answer's author, with the answer as parent and the
	 * user's stored is_teacher value; the length is sent as text, so a 12 second recording goes as
	 * "12".
	 */
	private void comment (final String audio, final int recordTime) {
		final String to = model.getFrom().getUser_id();
		final String parentId = model.getId();
		final String isTeacher = UserInfoUtils.getUserInfo(getPageContext(), "is_teacher");
		HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.commenting);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String ret = WjhDataManager.comment(getPageContext(), to, parentId, isTeacher, audio, recordTime + "");
				int code = JsonParse.getResponceCode(ret);
				Message msg = getHandler().obtainMessage();
				msg.what = COMMENT;
				msg.arg1 = code;
				sendHandlerMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Tells "numChange" listeners whether the answer at posi is now praised, so they can update
	 * that one item.
	 */
	private void sendNumChangeBroadcast (boolean isZan) {
		Intent intent = new Intent("numChange");
		intent.putExtra("posi", getIntent().getIntExtra("posi", -1));
		intent.putExtra("isStar", isZan);
		LocalBroadcastManager.getInstance(getPageContext()).sendBroadcast(intent);
	}
	
	/**
	 * Carries the updated answer model and isAdd, so a listener can replace its copy at posi.
	 */
	private void sendRefreshCommetnBroadcast (boolean isAdd) {
		Intent intent = new Intent("refreshComment");
		intent.putExtra("posi", getIntent().getIntExtra("posi", -1));
		intent.putExtra("isAdd", isAdd);
		Bundle bundle = new Bundle();
		bundle.putSerializable("answerModel", model);
		intent.putExtras(bundle);
		LocalBroadcastManager.getInstance(getPageContext()).sendBroadcast(intent);
	}
	
	@Override
	public void processHandlerMsg(Message msg) {
		// Dismissed first because every message handled here ends a request that showed the
		// progress dialog.
		HHTipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case ZAN:
			// Cleared on every outcome, so a failed praise can be tried again.
			isZaning = false;
			switch (msg.arg1) {
			case -1:
				HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
				break;
			case 100:
				HHTipUtils.getInstance().showToast(getPageContext(), R.string.zan_success);
				model.setIs_star("1");
				// The string count is parsed with 0 as getInt's default and written back as a
				// string, so "5" becomes "6".
				model.setStar_num((WjhTypeChangeUtils.getInt(model.getStar_num(), 0) + 1) + "");
				agreeNumTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_checked, 0, 0, 0);
				agreeNumTextView.setText(model.getStar_num());
				sendNumChangeBroadcast(true);
				break;
			default:
				HHTipUtils.getInstance().showToast(getPageContext(), R.string.zan_fail);
				break;
			}
			break;
		case CANCEL_ZAN:
			// Cleared on every outcome, so a failed cancel can be tried again.
			isCancelZaning = false;
			switch (msg.arg1) {
			case -1:
				HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
				break;
			case 100:
				HHTipUtils.getInstance().showToast(getPageContext(), R.string.cancel_zan_success);
				model.setIs_star("0");
				// Lowers the stored count by one, so "3" becomes "2"; the icon switches back to
				// the unpraised drawable.
				model.setStar_num((WjhTypeChangeUtils.getInt(model.getStar_num(), 0) - 1) + "");
				agreeNumTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise, 0, 0, 0);
				agreeNumTextView.setText(model.getStar_num());
				sendNumChangeBroadcast(false);
				break;
			default:
				HHTipUtils.getInstance().showToast(getPageContext(), R.string.cancel_zan_fail);
				break;
			}
			break;
		case COMMENT:
			switch (msg.arg1) {
			case -1:
				HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
				break;
			case 100:
				HHTipUtils.getInstance().showToast(getPageContext(), R.string.comment_su);
				// The total comment count goes up by one, and so does the teacher or the student
				// count, chosen by the is_teacher value read now; both lists are then reloaded
				// from page 1.
				model.setComment_num((WjhTypeChangeUtils.getInt(model.getComment_num(), 0) + 1) + "");
				if ("1".equals(UserInfoUtils.getUserInfo(getPageContext(), "is_teacher"))) {
					model.setTeacher_comment_num((WjhTypeChangeUtils.getInt(model.getTeacher_comment_num(), 0) + 1) + "");
				} else {
					model.setStudent_comment_num((WjhTypeChangeUtils.getInt(model.getStudent_comment_num(), 0) + 1) + "");
				}
				((WjhCommentParentFragment) getSupportFragmentManager().getFragments().get(0)).refreshFragment(1);
				((WjhCommentParentFragment) getSupportFragmentManager().getFragments().get(1)).refreshFragment(1);
				// The broadcast carries "posi" so the list screen can update only the affected row.
				sendRefreshCommetnBroadcast(true);
				break;
			default:
				HHTipUtils.getInstance().showToast(getPageContext(), R.string.comment_fail);
				break;
			}
			break;
		}
	}
}
