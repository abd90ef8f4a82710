/*
 * Full-screen, title-less prompt drawn over a half-transparent background that shows the
 * no_windows message with two buttons. The sure button opens the system settings screen and closes
 * the prompt; cancel only closes it.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;

public class HintActivity extends HHBaseActivity implements View.OnClickListener{
	private TextView hintTextView;
	private TextView sureTextView;
	private TextView cancelTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
//		no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
//		full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		isBack(false);
		// The window feature and the full-screen flag are applied before super.onCreate, because
		// requestWindowFeature must run before any content is set.
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View initView() {
		View view=View.inflate(getPageContext(), R.layout.activity_capture_tip, null);
		hintTextView=(TextView) HHViewHelper.getViewByID(view, R.id.tv_teach_time_msg);
		sureTextView=(TextView) HHViewHelper.getViewByID(view, R.id.tv_teach_time_sure);
		cancelTextView=(TextView) HHViewHelper.getViewByID(view, R.id.tv_teach_time_cancel);
		getBaseContainerLayout().setBackgroundResource(R.color.half_transparent);
		return view;
	}

	@Override
	public void initValues() {
		// Clearing the top layout removes the default title bar, so only the prompt shows.
		getBaseTopLayout().removeAllViews();
		hintTextView.setText(R.string.no_windows);
	}

	@Override
	public void initListeners() {
		sureTextView.setOnClickListener(this);
		cancelTextView.setOnClickListener(this);
	}

	@Override
	public void processHandlerMsg(Message msg) {
		
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_teach_time_cancel:
				finish();
			break;
			case R.id.tv_teach_time_sure:
					// Because the prompt finishes after starting settings, pressing back in
					// settings does not return to it.
					Intent intent=new Intent(android.provider.Settings.ACTION_SETTINGS);
					startActivity(intent);
					finish();
				break;
		default:
			break;
		}
	}

}
