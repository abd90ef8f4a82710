/*
 * Edits a text of at most MAX_LENGTH (200) and saves it to the user profile, either as signature
 * or as introduce depending on the isUpdateSignature extra. The title, hint and initial HTML
 * content come from the intent. A counter shows the remaining length as 200 minus the GBK byte
 * length and is refreshed after every edit, while LimitCharLengthFilter caps the input. Tapping
 * the top bar's save area validates the text and sends it on a background thread. The
 * UPDATE_SIGNATURE message then either returns the saved text with RESULT_OK or shows an error
 * toast.
 */
package com.weltavia.linker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.LimitCharLengthFilter;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class WjhIntroduceSelfActivity extends HHBaseActivity implements View.OnClickListener, TextWatcher
{

	private EditText contentEditText;
	private TextView numTextView;
	/**
	 * Handler message code for the profile update result.
	 */
	public static final int UPDATE_SIGNATURE = 1;
	/**
	 * Written by the worker thread only when the response code is 101, and read by the handler for
	 * any code other than -1 and 100. It is not cleared between attempts.
	 */
	private ErrorModel errorModel;

	/**
	 * The one limit shared by the input filter, the counter and the save validation.
	 */
	private int MAX_LENGTH = 200;
	/**
	 * Only used to set the first counter value in initValues.
	 */
	private int Rest_Length = MAX_LENGTH;
	private boolean flag = true;

	@Override
	public View initView()
	{
		View view = View.inflate(getPageContext(), R.layout.activity_wjh_introduce_self, null);
		contentEditText = (EditText) HHViewHelper.getViewByID(view, R.id.et_content);
		numTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_num);
		return view;
	}

	@Override
	public void initValues()
	{
		setPageTitle(getIntent().getStringExtra("title"));
		contentEditText.setHint(getIntent().getStringExtra("hint"));
		// The content extra is rendered as HTML, so markup is turned into styled text rather than
		// shown as tags.
		contentEditText.setText(Html.fromHtml(getIntent().getStringExtra("content")));
		contentEditText.requestFocus();
		// The cast assumes the top manager is the default one, because the save button is its
		// more-text view.
		HHDefaultTopViewManager manager = (HHDefaultTopViewManager) getTopManager().getAvalibleManager();
		TextView moreTextView = manager.getMoreTextView();
		moreTextView.setText(R.string.save);
		moreTextView.setTextColor(Color.WHITE);
		manager.getMoreLayout().setOnClickListener(this);

		// With no initial content the counter starts at 200.
		if (TextUtils.isEmpty(getIntent().getStringExtra("content")))
			numTextView.setText(MAX_LENGTH + "");
		else
		{
			try
			{
				// Counts GBK bytes, so a Chinese character uses 2 units and a Latin letter uses 1.
				// For example, "你好ab" is 6 bytes, which leaves 194.
				Rest_Length = MAX_LENGTH
						- contentEditText.getText().toString().getBytes("GBK").length;
				numTextView.setText(Rest_Length + "");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}

		// Installs the filter that caps the input at MAX_LENGTH.
		InputFilter[] filters = { new LimitCharLengthFilter(MAX_LENGTH) };
		contentEditText.setFilters(filters);
	}

	@Override
	public void initListeners()
	{
		contentEditText.addTextChangedListener(this);
	}

	private void updateSignal()
	{
		final String id = UserInfoUtils.getUserInfo(getPageContext(), "id");
		// Leading and trailing spaces are trimmed, so text made only of spaces fails the check
		// below.
		final String signal = contentEditText.getText().toString().trim();
		// Empty text, or text over 200 as measured by getChineseLength, is rejected with a toast
		// and no request is made.
		if (WjhTypeChangeUtils.getChineseLength(signal) < 1
				|| WjhTypeChangeUtils.getChineseLength(signal) > MAX_LENGTH)
		{
			HHTipUtils.getInstance().showToast(getPageContext(), R.string.person_signal_length);
			return;
		}

		final JSONObject ob = new JSONObject();
		// The same text goes under "signature" or "introduce", never both.
		if (getIntent().getBooleanExtra("isUpdateSignature", false))
		{
			try
			{
				ob.put("signature", signal);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				ob.put("introduce", signal);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.saving);
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				String result = UserDataManager.updateProfile(getPageContext(), id, ob.toString());
				int code = JsonParse.getResponceCode(result);
				if (code == 101)
					errorModel = JsonParse.getErrorModel(result);
				Message msg = getNewHandlerMessage();
				msg.what = UPDATE_SIGNATURE;
				msg.arg1 = code;
				// The trimmed text is sent through msg.obj so the caller receives exactly what was
				// saved.
				msg.obj = signal;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	@Override
	public void processHandlerMsg(Message msg)
	{
		switch (msg.what)
		{
			case UPDATE_SIGNATURE:
				HHTipUtils.getInstance().dismissProgressDialog();
				switch (msg.arg1)
				{
					case -1:
						HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
						break;
					case 100:
						HHTipUtils.getInstance().showToast(getPageContext(), R.string.save_su);
						Intent intent = new Intent();
						// The caller reads the saved text from the "signal" extra.
						intent.putExtra("signal", (String) msg.obj);
						setResult(Activity.RESULT_OK, intent);
						finish();
						break;
					default:
						// Covers 101 and every other unexpected code, falling back to the network
						// error text when no error model was parsed.
						if (errorModel != null)
							HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
						else
							HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
						break;
				}
				break;
		}
	}

	/**
	 * The only view registered with this listener is the top bar's more layout, so every click is
	 * a save.
	 */
	@Override
	public void onClick(View v)
	{
		updateSignal();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	@Override
	public void afterTextChanged(Editable s)
	{
		try
		{
			// Recomputes the remaining GBK byte count after each edit, the same way initValues
			// does.
			numTextView.setText((MAX_LENGTH - contentEditText.getText().toString()
					.getBytes("GBK").length)
					+ "");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
}
