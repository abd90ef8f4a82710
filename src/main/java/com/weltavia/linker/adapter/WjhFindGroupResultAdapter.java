package com.weltavia.linker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.roundimageview.CircleImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.model.GroupListModel;

import java.util.List;

/**
 * 
 * @Description:搜索小组结果的adapter
 */
public class WjhFindGroupResultAdapter extends HHBaseAdapter<GroupListModel> {

	public WjhFindGroupResultAdapter(Context context,
			List<GroupListModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		// A row is inflated only when no recycled view is given; the tag keeps the holder so
		// reused rows skip the view lookups.
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(getContext(), R.layout.item_group, null);
			holder.imageView = (CircleImageView) HHViewHelper.getViewByID(view,
					R.id.img_group_img);
			holder.textView = (TextView) HHViewHelper.getViewByID(view,
					R.id.tv_group_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		GroupListModel model = getList().get(position);
		// default_img shows while the group avatar loads or when it is missing.
		HHImageUtils
				.getInstance(ConstantParam.IMAGE_SAVE_CACHE)
				.loadImage(R.drawable.default_img, model.getAvatar(),
						holder.imageView);
		holder.textView.setText(model.getName());
		return view;
	}

	private class ViewHolder {
		CircleImageView imageView;
		TextView textView;
	}

}
