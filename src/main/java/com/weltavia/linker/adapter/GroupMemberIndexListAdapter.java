/*
 * Shows group members as a list split into index sections and lets the user pick one member as the
 * new group owner. init resolves the row layout and view ids by resource name and records the
 * first position of each index string. getSelectItem reads that map to jump to a section. getView
 * draws each row and shows the index header and divider only where isShowNextType finds a new
 * section. Tapping a row opens a confirm dialog; confirming casts the context to
 * GroupMemberListIndexActivity and calls editGroupOwner with the row position, so the adapter must
 * be built with that activity as its context.
 */
package com.weltavia.linker.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHSystemUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.GroupMemberListIndexActivity;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.imp.Indexables;
import com.weltavia.linker.imp.OnOptionDialogClickListener;
import com.weltavia.linker.utils.DialogUtils;

import java.util.HashMap;
import java.util.List;

public class GroupMemberIndexListAdapter extends HHBaseAdapter<Indexables> {

	/**
	 * These ids are looked up by name in init and stay 0 until it runs, so getView relies on the
	 * constructor having called init.
	 */
	private int layoutID = 0;
	private int imgID = 0;
	private int indexID = 0;
	private int otherID = 0;
	private int memberLayoutID = 0;
	
	/**
	 * Maps each index string to the first list position holding it; for indexes A, A, B it holds
	 * {A=0, B=2}. Only init fills it, so it reflects the list as it stood at construction.
	 */
	private HashMap<String, Integer> map = new HashMap<String, Integer>();
	
	public GroupMemberIndexListAdapter(Context context, List<Indexables> list) {
		super(context, list);
		init();
	}

	private void init() {
		this.layoutID = HHSystemUtils.getResourceID(getContext(), "item_group_index", "layout");
		this.imgID = HHSystemUtils.getResourceID(getContext(), "img_group_index", "id");
		this.indexID = HHSystemUtils.getResourceID(getContext(), "tv_index_letter", "id");
		this.otherID = HHSystemUtils.getResourceID(getContext(), "tv_index_other", "id");
		this.memberLayoutID = HHSystemUtils.getResourceID(getContext(), "ll_group_member_index", "id");
		// Walks the list in order and skips keys already present, so the first occurrence of each
		// index wins.
		for(int i =0;i<getList().size();i++){
			Indexables indexables = getList().get(i);
			if(!map.containsKey(indexables.getIndex())){
				map.put(indexables.getIndex(), i);
			}
		}
	}
	
	private class ViewHolder {
		RoundedImageView imageView;
		TextView indexTextView;
		TextView otherTextView;
		LinearLayout layout;
		View lineView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// every row is inflated anew; convertView is not reused
		if (true) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), this.layoutID, null);
			holder.imageView = (RoundedImageView) convertView.findViewById(this.imgID);
			holder.indexTextView = (TextView) convertView.findViewById(indexID);
			holder.otherTextView = (TextView) convertView.findViewById(otherID);
			holder.layout = (LinearLayout) convertView.findViewById(memberLayoutID);
			holder.lineView = HHViewHelper.getViewByID(convertView, R.id.tv_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The index text is set on every row, even when the header is hidden below.
		holder.indexTextView.setText(getList().get(position).getIndex());
		if (isShowNextType(position)) {
			holder.indexTextView.setVisibility(View.VISIBLE);
			holder.lineView.setVisibility(View.VISIBLE);
		} else {
			holder.indexTextView.setVisibility(View.GONE);
			holder.lineView.setVisibility(View.GONE);
		}
		// The avatar address is read from getCityCode, with default_head as the placeholder.
		HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, getList().get(position).getCityCode(), holder.imageView);
		holder.otherTextView.setText(getList().get(position).getIndexName());
		// A new listener is made on each bind so that it carries this row's position.
		OnSingleClickListener listener = new OnSingleClickListener(position);
		holder.layout.setOnClickListener(listener);
		return convertView;
	}
	/**
	 * 区分items类型
	 */
	protected boolean isShowNextType(int position) {
		// Position 0 always opens a section; otherwise a header shows only when the index differs
		// from the row before. For indexes A, A, B this gives true, false, true.
		boolean type = true;
		if (position != 0) {
			int posi = position - 1;
			String showIndex = getList().get(position).getIndex();
			String showIndex1 = getList().get(posi).getIndex();
			if (showIndex.equals(showIndex1)) {
				type = false;
			} else {
				type = true;
			}
		}
		return type;
	}
	/**
	 * 根据字母 获取本地数据源对应的position
	 */
	public int getSelectItem(String str) {
		// -1 is returned for an index that is not in the map.
		int k = -1;
		if (map.containsKey(str)) {
			k = map.get(str);
			// The stored position is checked against the current list size, since the map is not
			// rebuilt when the list changes.
			if (k < 0 || k > getList().size()) {
				k = -1;
			}
		}
		return k;
	}
	
	/**
	 * Holds the position of the row it was attached to, so a confirmation acts on that member.
	 */
	private class OnSingleClickListener implements View.OnClickListener{
		
		private int posi;
		
		public OnSingleClickListener() {
		}
		
		public OnSingleClickListener(int posi) {
			this.posi = posi;
		}
		
		@Override
		public void onClick(View v) {
			// The choose_group_owner text is formatted with the tapped member's index name.
			String msg = String.format(getContext().getString(R.string.choose_group_owner), getList().get(posi).getIndexName());
			DialogUtils.showOptionDialog(getContext(), 
					msg, 
					getContext().getString(R.string.hint_choose_new_group_owner), 
					getContext().getString(R.string.sure), 
					new OnOptionDialogClickListener() {
						
						@Override
						public void onClick(Dialog dialog, View view) {
							// The dialog is dismissed before control passes to the activity.
							dialog.dismiss();
							((GroupMemberListIndexActivity)getContext()).editGroupOwner(posi);
						}
					}, 
					new OnOptionDialogClickListener() {
						
						@Override
						public void onClick(Dialog dialog, View view) {
							// Cancelling only closes the dialog and leaves the owner unchanged.
							dialog.dismiss();
						}
					}, 
					true);
		}
		
	}
}
