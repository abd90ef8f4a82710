/*
 * Lets the user write a verification note and send a friend request to the id passed in the
 * friend_id extra. The note starts as a self-introduction formatted with the stored nickname. A
 * character count is kept up to date through the TextWatcher callbacks. Tapping send runs the
 * contact request on a worker thread and posts SEND_SU or SEND_FA to the handler. The handler
 * dismisses the progress dialog, shows a toast, and closes the screen on success.
 */
package com.weltavia.linker.activity;

import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.utils.UserInfoUtils;

/**
 * 确定添加好友
 *
 */
public class AddFriendActivity extends HHBaseActivity implements TextWatcher {
	private RoundedImageView imageView;
	private EditText introduxeEditText;
	private TextView haveCountTextView;
	private TextView hintTextView;
	/**
	 * Handler what codes for a request that was sent and one that failed.
	 */
	private final int SEND_SU = 0;
	private final int SEND_FA = 1;
	
	@Override
	public View initView() {
		View view = View.inflate(getPageContext(),R.layout.activity_apply_join_group, null);
		imageView = (RoundedImageView) HHViewHelper.getViewByID(view, R.id.img_apply_joion_group);
		introduxeEditText = (EditText) HHViewHelper.getViewByID(view, R.id.et_apply_join_group_introduce);
		haveCountTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_apply_group_have_count);
		hintTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_add_hint);
		return view;
	}

	@Override
	public void initValues() {
		// The add hint in this apply-to-group layout is hidden on this screen.
		hintTextView.setVisibility(View.GONE);
		String img = UserInfoUtils.getUserInfo(getPageContext(),"avatar");
		HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage((R.drawable.default_head), img, imageView);
		String introduce = String.format(getString(R.string.introduce_join_group),UserInfoUtils.getUserInfo(getPageContext(),"nickname"));
		introduxeEditText.setText(introduce);
		// Puts the cursor after the prefilled text, so typing appends to it.
		introduxeEditText.setSelection(introduce.length());
		setPageTitle(getString(R.string.friend_check));
		
		HHDefaultTopViewManager topViewManager = (HHDefaultTopViewManager)getTopManager().getAvalibleManager();
		TextView textView = topViewManager.getMoreTextView();
		textView.setText(R.string.hh_chat_msg_send);
		textView.setTextColor(getResources().getColor(R.color.white));
		int py = HHDensityUtils.dip2px(getPageContext(), 8);
		// The left padding is double the rest, e.g. 8dp gives 16dp on the left and 8dp on the
		// other sides.
		textView.setPadding(py*2, py, py, py);
		
		// Sets the first count from the prefilled text, e.g. a 20-character introduction shows 20
		// in the hint_have_input format.
		String hint = String.format(getPageContext().getString(R.string.hint_have_input),""+introduce.toString().length());
		haveCountTextView.setText(hint);
		
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String reason = introduxeEditText.getText().toString();
				// An empty note is rejected with a toast, and nothing is sent.
				if(TextUtils.isEmpty(reason)){
					HHTipUtils.getInstance().showToast(getPageContext(), R.string.hint_add_friend_hint);
				}else{
					addFriend(reason);
				}
			}
		});
	}

	@Override
	public void initListeners() {
		introduxeEditText.addTextChangedListener(this);
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Dismissed for every message, including unknown what codes.
		HHTipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case SEND_SU:
			HHTipUtils.getInstance().showToast(getPageContext(), R.string.send_su);
			finish();
			break;
		case SEND_FA:
			HHTipUtils.getInstance().showToast(getPageContext(), R.string.send_fa);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 发送好友验证消息
	 * @param reason
	 */
	private void addFriend(final String reason){
		HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.sending_friend_check);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocking call kept off the main thread; any HyphenateException becomes
					// SEND_FA.
					EMClient.getInstance().contactManager().addContact(getIntent().getStringExtra("friend_id"), reason);
					sendHandlerMessage(SEND_SU);
				} catch (HyphenateException e) {
					sendHandlerMessage(SEND_FA);
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Recounts the whole text after each edit, counting chars, so "hello" gives 5.
		String hint = String.format(getPageContext().getString(R.string.hint_have_input),""+s.toString().length());
		haveCountTextView.setText(hint);
		
	}
}
