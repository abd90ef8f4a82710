/*
 * Lets the user turn a do-not-disturb window on or off and set its start and end times, all kept
 * in user info storage. The flag "not_distrub_is_open" is on when "1", and the times are "HH:mm"
 * strings. Each change writes to storage first and then setPageByNotDistrubValue redraws the page
 * from storage, so the screen always shows the stored state. Times are picked in a popup at the
 * bottom of the window, and an end time earlier than the start is refused.
 */
package com.weltavia.linker.activity;

import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.utils.HHFormatUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.wheelview.TimePopupWindow;

import java.util.Date;

public class WjhDoNotDistrubActivity extends HHBaseActivity implements
		View.OnClickListener {

	private CheckBox switchCheckBox;
	private TextView startTimeTextView;
	private TextView endTimeTextView;
	private LinearLayout startTimeLayout;
	private LinearLayout endTimeLayout;
	private View lineView;
	private TextView noDistrubDscTextView;

	@Override
	public View initView() {
		View ret = View.inflate(getPageContext(),
				R.layout.activity_wjh_do_not_distrub, null);

		switchCheckBox = (CheckBox) getViewByID(ret, R.id.cb_wjh_dnd_swtich);
		startTimeTextView = (TextView) getViewByID(ret, R.id.tv_start_time);
		endTimeTextView = (TextView) getViewByID(ret, R.id.tv_end_time);
		startTimeLayout = (LinearLayout) getViewByID(ret,
				R.id.ll_wjh_dnd_start_time);
		endTimeLayout = (LinearLayout) getViewByID(ret,
				R.id.ll_wjh_dnd_end_time);
		lineView = getViewByID(ret, R.id.view_wjh_dnd_line);
		noDistrubDscTextView = (TextView) getViewByID(ret,
				R.id.tv_no_disturb_dsc);

		return ret;
	}

	@Override
	public void initValues() {
		setPageTitle(R.string.do_not_disturb);
		setPageByNotDistrubValue();
	}

	@Override
	public void initListeners() {
		switchCheckBox.setOnClickListener(this);
		startTimeTextView.setOnClickListener(this);
		endTimeTextView.setOnClickListener(this);
	}

	/**
	 * Rows and description are shown only when the flag is "1"; an empty stored time is displayed
	 * as 00:00 or 23:59 but is not saved.
	 */
	private void setPageByNotDistrubValue() {
		if ("1".equals(UserInfoUtils.getUserInfo(getPageContext(),
				"not_distrub_is_open"))) {
			switchCheckBox.setChecked(true);
			noDistrubDscTextView.setVisibility(View.VISIBLE);
			startTimeLayout.setVisibility(View.VISIBLE);
			endTimeLayout.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(UserInfoUtils.getUserInfo(getPageContext(),
					"not_distrub_start_time"))) {
				startTimeTextView.setText("00:00");
			} else {
				startTimeTextView
						.setText(UserInfoUtils.getUserInfo(getPageContext(),
								"not_distrub_start_time"));
			}
			if (TextUtils.isEmpty(UserInfoUtils.getUserInfo(getPageContext(),
					"not_distrub_end_time"))) {
				endTimeTextView.setText("23:59");
			} else {
				endTimeTextView.setText(UserInfoUtils.getUserInfo(
						getPageContext(),
						"not_distrub_end_time"));
			}
		} else {
			switchCheckBox.setChecked(false);
			noDistrubDscTextView.setVisibility(View.GONE);
			startTimeLayout.setVisibility(View.GONE);
			endTimeLayout.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The check box's own state is not read; the stored flag is flipped and the redraw below
		// sets the box to match.
		case R.id.cb_wjh_dnd_swtich:
			if ("1".equals(UserInfoUtils.getUserInfo(getPageContext(),
					"not_distrub_is_open"))) {
				UserInfoUtils.saveUserInfo(getPageContext(),
						"not_distrub_is_open", "0");
			} else {
				UserInfoUtils.saveUserInfo(getPageContext(),
						"not_distrub_is_open", "1");
				// Turning the window on with no stored start time saves a default start of 00:00
				// and an end of 23:00.
				if (TextUtils.isEmpty(UserInfoUtils.getUserInfo(
						getPageContext(),
						"not_distrub_start_time"))) {
					UserInfoUtils.saveUserInfo(getPageContext(),
							"not_distrub_start_time", "00:00");
					UserInfoUtils.saveUserInfo(getPageContext(),
							"not_distrub_end_time", "23:00");
				}
			}
			setPageByNotDistrubValue();
			break;
		case R.id.tv_start_time:
			showSelectTimeWindow(startTimeTextView);
			break;
		case R.id.tv_end_time:
			// The end time needs a start to compare against, so an empty start field stops here
			// with a prompt.
			if (TextUtils.isEmpty(startTimeTextView.getText().toString())) {
				HHTipUtils.getInstance().showToast(getPageContext(),
						R.string.select_start_time);
				return;
			}
			showEndSelectTimeWindow(endTimeTextView);
			break;
		}
	}

	/**
	 * Opens at the current time; the chosen time is shown in the start field and saved as
	 * not_distrub_start_time in "HH:mm" form.
	 */
	private void showSelectTimeWindow(final TextView textView) {
		TimePopupWindow timePopupWindow = new TimePopupWindow(getPageContext(),
				TimePopupWindow.Type.HOURS_MINS);
		timePopupWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				startTimeTextView.setText(HHFormatUtils.convertToString(date,
						"HH:mm"));
				UserInfoUtils
						.saveUserInfo(getPageContext(),
								"not_distrub_start_time",
								HHFormatUtils.convertToString(date, "HH:mm"));
			}
		});

		timePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0, new Date());
	}

	private void showEndSelectTimeWindow(final TextView textView) {
		TimePopupWindow timePopupWindow = new TimePopupWindow(getPageContext(),
				TimePopupWindow.Type.HOURS_MINS);
		timePopupWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				// The start is parsed back from the field's "HH:mm" text; if the chosen time is
				// before it, only a toast is shown and neither the field nor storage changes.
				Date startDate = HHFormatUtils.convertToDate(
						startTimeTextView.getText().toString().trim(), "HH:mm");
				if (date.before(startDate)) {
					HHTipUtils.getInstance().showToast(getPageContext(),
							R.string.time_greater_start);
				} else {
					textView.setText(HHFormatUtils.convertToString(date,
							"HH:mm"));
					UserInfoUtils
							.saveUserInfo(getPageContext(),
									"not_distrub_end_time",
									HHFormatUtils.convertToString(date,
											"HH:mm"));
				}
			}
		});
		timePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0, new Date());
	}
}
