/*
 * Full-screen prompt shown after a teaching session: it displays the "msg" extra and, when a
 * teacher "model" extra is present, reports a payment in the background. The buttons depend on the
 * same extras. With "from_vedio", the sure button opens system settings; otherwise, with a model,
 * it opens the recharge page. Cancel opens the score page when there is a model. Either button
 * always finishes the prompt.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.model.WjhTeacherDetailsModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

public class HintTeachTimeActivity extends HHBaseActivity implements View.OnClickListener{
	private TextView hintTextView;
	private TextView sureTextView;
	private TextView cancelTextView;
	private WjhTeacherDetailsModel model;
	/**
	 * Counts payment attempts; a new attempt is started only while this is below 3.
	 */
	private int count=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
//		no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
//		full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		isBack(false);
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
		getBaseTopLayout().removeAllViews();
		hintTextView.setText(getIntent().getStringExtra("msg"));
		// getSerializableExtra gives null when no model extra was passed, which skips the payment
		// and the model-dependent navigation.
		model = (WjhTeacherDetailsModel) getIntent().getSerializableExtra("model");
		if (model!=null) {
			payment();
		}
		
		if (getIntent().getBooleanExtra("from_vedio", false)) {
			sureTextView.setText(R.string.to_set);
		}
		
	}

	@Override
	public void initListeners() {
		sureTextView.setOnClickListener(this);
		cancelTextView.setOnClickListener(this);
	}

	@Override
	public void processHandlerMsg(Message msg) {
		
	}

	private void payment() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// last_time is divided as an int, so a value of 125500 is sent as 125.
				String result=WjhDataManager.payment(getPageContext(), 
						WjhTypeChangeUtils.getFloat(model.getExpenditure(), 0), 
						WjhTypeChangeUtils.getInt(model.getId(), 0), 
						WjhTypeChangeUtils.getInt(model.getLast_time(), 0)/1000);
				Log.i("cyb", "payment result=="+result+"total_fee=="+WjhTypeChangeUtils.getFloat(model.getExpenditure(), 0)+
						"teacher_id=="+WjhTypeChangeUtils.getInt(model.getId(), 0)+"teaching_time=="+WjhTypeChangeUtils.getInt(model.getLast_time(), 0)/1000);
				// Any response code other than 100 starts a new attempt on a new thread while
				// count is below 3; count is raised only after that retry has been started.
				if (JsonParse.getResponceCode(result)!=100&&count<3) {
					payment();
				}
				count++;
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_teach_time_cancel:
			// Without a model only the prompt closes; with one, the score page receives the model
			// and need_load set to false.
			if (model!=null) {
				Intent intent=new Intent();
				intent.setClass(this, WjhScoreActivity.class);
				intent.putExtra("model", model);
				intent.putExtra("need_load", false);
				startActivity(intent);
			}
				finish();
			break;
			case R.id.tv_teach_time_sure:
				// The same extra that relabelled this button in initValues decides where it leads.
				if (getIntent().getBooleanExtra("from_vedio", false)) {
					Intent intent=new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
				}else {
				if (model!=null) {
					Intent intent=new Intent();
					intent.setClass(getPageContext(), WjhRechargeActivity.class);
					startActivity(intent);
				}
				}
					finish();
				break;
		default:
			break;
		}
	}

}
