/*
 * Lets the signed-in user send a request to join a group, with an introduction they can edit.
 * initView inflates the layout and binds the avatar, the text field and the counter. initValues
 * loads the stored avatar, fills the introduction from a template with the user's nickname, and
 * turns the top bar's more button into a send button. Each edit updates the counter through
 * afterTextChanged. Sending runs on a worker thread and reports back through the handler, where
 * processHandlerMsg closes the progress dialog and shows the outcome.
 */
package com.weltavia.linker.activity;

import android.app.Activity;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.transmittedManger.GetTransmittedMessage;
import com.weltavia.chat.transmittedManger.SendTransmittedMessage;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.utils.UserInfoUtils;

public class ApplyJoinGroupActivity extends HHBaseActivity implements TextWatcher {

	private RoundedImageView imageView;
	private EditText introduxeEditText;
	private TextView haveCountTextView;
	/**
	 * APPLY_SU and APPLY_FA are the what codes for messages posted to the handler and matched in
	 * processHandlerMsg.
	 */
	private final int APPLY_SU = 1;
	private final int APPLY_FA = 2;

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(),
				R.layout.activity_apply_join_group, null);
		imageView = (RoundedImageView) HHViewHelper.getViewByID(view,
				R.id.img_apply_joion_group);
		introduxeEditText = (EditText) HHViewHelper.getViewByID(view,
				R.id.et_apply_join_group_introduce);
		haveCountTextView = (TextView) HHViewHelper.getViewByID(view,
				R.id.tv_apply_group_have_count);
		return view;
	}

	@Override
	public void initValues() {
		String img = UserInfoUtils.getUserInfo(getPageContext(),
				"avatar");
		HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(
				R.drawable.default_head, img, imageView);
		// The cast assumes the active top manager is the default one, because its more text view
		// is reused as the send button.
		HHDefaultTopViewManager manger = (HHDefaultTopViewManager) getTopManager()
				.getAvalibleManager();
		setPageTitle(R.string.group_detail_apply_join);
		String introduce = String.format(
				getString(R.string.introduce_join_group), UserInfoUtils
						.getUserInfo(getPageContext(),
								"nickname"));
		introduxeEditText.setText(introduce);
		// Puts the cursor after the prefilled text so the user keeps typing at the end.
		introduxeEditText.setSelection(introduce.length());
		TextView moreTextView = manger.getMoreTextView();
		moreTextView.setText(R.string.hh_chat_msg_send);
		// 8dp converted to pixels, doubled on the left only; at density 2.0 this gives 32px on the
		// left and 16px on the other sides.
		int pad = HHDensityUtils.dip2px(getPageContext(), 8.0F);
		moreTextView.setPadding(pad * 2, pad, pad, pad);
		moreTextView.setTextColor(getResources().getColor(R.color.white));
		// The counter is filled here for the prefilled text; later edits refresh it in
		// afterTextChanged once initListeners has registered the watcher.
		String hint = String.format(
				getPageContext().getString(R.string.hint_have_input), ""
						+ introduce.length());
		haveCountTextView.setText(hint);
		moreTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String introduce = introduxeEditText.getText().toString();
				// An empty field only shows a toast asking for an introduction and sends nothing;
				// text made only of spaces is not empty and is sent.
				if (TextUtils.isEmpty(introduce)) {
					HHTipUtils.getInstance().showToast(getPageContext(),
							R.string.hint_person_introduce);
				} else {
					applyJoinGroup(introduce);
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
		// Every handled message first closes the progress dialog opened in applyJoinGroup.
		HHTipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case APPLY_SU:
			HHTipUtils.getInstance().showToast(getPageContext(),
					R.string.send_su_group);
			// RESULT_OK tells the caller that the request went out before this screen closes.
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case APPLY_FA:
			HHTipUtils.getInstance().showToast(getPageContext(),
					R.string.send_fa);
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The counter shows the length of the whole current text, so "Hi there" shows 8.
		String hint = String.format(
				getPageContext().getString(R.string.hint_have_input), ""
						+ s.toString().length());
		haveCountTextView.setText(hint);
	}

	/**
	 * Shows a progress dialog, then sends the request on a new thread so the send does not block
	 * the UI thread.
	 */
	private void applyJoinGroup(final String reason) {
		HHTipUtils.getInstance().showProgressDialog(getPageContext(),
				R.string.hh_send_request_ing, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The target group id is read from the launching intent's "userId" extra.
				String groupid = getIntent()
						.getStringExtra("userId");
				SendTransmittedMessage.sendMessage(groupid, getPageContext(),
						GetTransmittedMessage.Action.GROUP_APPLY_JOIN, reason);

				// APPLY_SU is posted once sendMessage returns, so processHandlerMsg shows a toast,
				// sets the result and finishes.
				sendHandlerMessage(APPLY_SU);
			}
		}).start();
	}

}
