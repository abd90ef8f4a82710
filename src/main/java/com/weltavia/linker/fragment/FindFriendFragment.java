/*
 * Offers two ways to find friends: one row opens keyword search for people and classrooms, the
 * other opens stranger search. initView inflates the layout and keeps both rows, then
 * initListeners makes this fragment their click listener, so initView must run first. initValues
 * hides the base top bar. processHandlerMsg is empty because nothing here posts handler messages.
 */
package com.weltavia.linker.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.weltavia.baseui.frag.HHBaseFragment;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.FindStrangerActivity;
import com.weltavia.linker.activity.WjhSearchPersonAndClassroomActivity;

/**
 * 查找好友
 * 
 * 
 */
public class FindFriendFragment extends HHBaseFragment implements View.OnClickListener {

	private LinearLayout searchByKeyWordsLayout;

	private LinearLayout findLayout;

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.fragment_find_friend, null);
		searchByKeyWordsLayout = (LinearLayout) HHViewHelper.getViewByID(view, R.id.ll_find_by_keywords);
		findLayout = (LinearLayout) HHViewHelper.getViewByID(view, R.id.ll_find_stranger);
		return view;
	}

	@Override
	public void processHandlerMsg(Message msg) {

	}

	@Override
	public void initValues() {
		getBaseTopLayout().setVisibility(View.GONE);
	}

	@Override
	public void initListeners() {
		searchByKeyWordsLayout.setOnClickListener(this);
		findLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View paramView) {
		// The view ids pick the target activity; clicks from any other view do nothing.
		switch (paramView.getId()) {
		case R.id.ll_find_by_keywords:// 关键字搜索
			startActivity(new Intent(getPageContext(), WjhSearchPersonAndClassroomActivity.class));
			break;
		case R.id.ll_find_stranger:// 搜索陌生人
			startActivity(new Intent(getPageContext(), FindStrangerActivity.class));
			break;
		default:
			break;
		}

	}

}
