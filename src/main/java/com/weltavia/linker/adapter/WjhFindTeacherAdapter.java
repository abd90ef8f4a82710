package com.weltavia.linker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.model.WjhFindTeacherDataModel;
import com.weltavia.linker.utils.CommonUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.List;

/**
 * Description:发现老师adapter
 */
public class WjhFindTeacherAdapter extends
		HHBaseAdapter<WjhFindTeacherDataModel> {

	public WjhFindTeacherAdapter(Context context,
			List<WjhFindTeacherDataModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		// Views are looked up once per inflated row and kept in the tag for recycled rows.
		ViewHolder holder = null;
		if (view == null) {
			view = View.inflate(getContext(), R.layout.item_wjh_find_teacher,
					null);
			holder = new ViewHolder();
			holder.avatarImageView = (RoundedImageView) HHViewHelper
					.getViewByID(view, R.id.img_wjh_ft_avatar);
			holder.onlineTextView = (TextView) HHViewHelper.getViewByID(view,
					R.id.tv_wjh_ft_status);
			holder.nickNameTextView = (TextView) HHViewHelper.getViewByID(view,
					R.id.tv_wjh_ft_name);
			holder.scoreRatingBar = (RatingBar) HHViewHelper.getViewByID(view,
					R.id.rat_wjh_ft_score);
			holder.scoreTextView = (TextView) HHViewHelper.getViewByID(view,
					R.id.tv_wjh_ft_score);
			holder.countryTextView = (TextView) HHViewHelper.getViewByID(view,
					R.id.tv_wjh_ft_country);
			holder.pronunceTextView = (TextView) HHViewHelper.getViewByID(view,
					R.id.tv_wjh_ft_pronunce);
			holder.freeTimeTextView = (TextView) HHViewHelper.getViewByID(view,
					R.id.tv_wjh_ft_free_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		WjhFindTeacherDataModel model = getList().get(position);
		HHImageUtils
				.getInstance(ConstantParam.IMAGE_SAVE_CACHE)
				.loadImage(R.drawable.default_head, model.getAvatar(),
						holder.avatarImageView);
		holder.nickNameTextView.setText(model.getNickname());
		// A missing or unparsable score gives zero stars, while the text beside it shows the raw
		// string.
		float score = WjhTypeChangeUtils.getFloat(model.getScore(), 0);
		holder.scoreRatingBar.setRating(score);
		holder.scoreTextView.setText(model.getScore());
		holder.countryTextView.setText(model.getCountry());
		// Only 1 selects the American accent; any other value, including null, shows the English
		// one.
		if ("1".equals(model.getPronunciation())) {
			holder.pronunceTextView.setText(getContext().getString(
					R.string.pronunce_american));
		} else {
			holder.pronunceTextView.setText(getContext().getString(
					R.string.pronunce_english));
		}
		CommonUtils.setTeacherStatus(holder.onlineTextView, model.getOnline());
		// The free time field shows the price string.
		holder.freeTimeTextView.setText(model.getPrice());
		view.requestLayout();
		return view;
	}

	private class ViewHolder {
		RoundedImageView avatarImageView;
		TextView onlineTextView;
		TextView nickNameTextView;
		RatingBar scoreRatingBar;
		TextView scoreTextView;
		TextView countryTextView;
		TextView pronunceTextView;
		TextView freeTimeTextView;
	}
}
