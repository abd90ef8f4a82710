/*
 * Search keyword entry that returns the typed text to the caller as the "key" extra with
 * RESULT_OK, then finishes. The same check runs from the Enter key and from the top bar's sure
 * button: empty text shows the hint_key toast and keeps the page open.
 */
package com.weltavia.linker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;

public class KeyWorldActivity extends HHBaseActivity {

	private EditText keyEditText;
	@Override
	public View initView() {
		View view=View.inflate(getPageContext(), R.layout.activity_key, null);
		keyEditText = (EditText) HHViewHelper.getViewByID(view, R.id.et_key_word);
		return view;
	}

	@Override
	public void initValues() {
		setPageTitle(R.string.search);
		HHDefaultTopViewManager manager=(HHDefaultTopViewManager) getTopManager().getAvalibleManager();
		// The top bar's more view is reused as a white sure button.
		manager.getMoreTextView().setText(R.string.sure);
		manager.getMoreTextView().setTextColor(getResources().getColor(R.color.white));
		int pad=HHDensityUtils.dip2px(getPageContext(), 5);
		manager.getMoreTextView().setPadding(pad, pad, pad, pad);
		keyEditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP handles one press once, not on both down and up.
				// Returning false leaves the key to the EditText as well.
				if (keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_UP) {
					String key=keyEditText.getText().toString();
					// This check mirrors the sure button's handler below, so any change to the
					// empty-text rule has to be made in both places.
					if (TextUtils.isEmpty(key)) {
						HHTipUtils.getInstance().showToast(getPageContext(), R.string.hint_key);
					}else {
						Intent intent=new Intent();
						intent.putExtra("key", key);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
				return false;
			}
		});
		manager.getMoreTextView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the Enter path, a tap needs no key-action filter, because it fires once
				// per click.
				String key=keyEditText.getText().toString();
				if (TextUtils.isEmpty(key)) {
					HHTipUtils.getInstance().showToast(getPageContext(), R.string.hint_key);
				}else {
					Intent intent=new Intent();
					intent.putExtra("key", key);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	public void initListeners() {
		
	}

	@Override
	public void processHandlerMsg(Message msg) {
		
	}

	
}
