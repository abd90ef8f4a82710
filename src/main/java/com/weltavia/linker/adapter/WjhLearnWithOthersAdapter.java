package com.weltavia.linker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.model.WjhLearnWithOthersDataModel;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Description:一起学adapter
 */
public class WjhLearnWithOthersAdapter extends
		HHBaseAdapter<WjhLearnWithOthersDataModel> {

	public WjhLearnWithOthersAdapter(Context context,
			List<WjhLearnWithOthersDataModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		if (view == null) {
			view = View.inflate(getContext(),
					R.layout.item_wjh_learn_with_others, null);
			holder = new ViewHolder();
			holder.imageView = (RoundedImageView) HHViewHelper.getViewByID(view,
					R.id.img_wjh_ilwo);
			holder.nameTextView = (TextView) HHViewHelper.getViewByID(view,
					R.id.tv_wjh_ilwo_name);
			holder.ageSexTextView = (TextView) HHViewHelper.getViewByID(view,
					R.id.tv_wjh_ilwo_age_sex);
			holder.countryTextView = (TextView) HHViewHelper.getViewByID(view,
					R.id.tv_wjh_ilwo_country);
			holder.signTextView = (TextView) HHViewHelper.getViewByID(view,
					R.id.tv_wjh_ilwo_sign);
			holder.bgLayout = (LinearLayout) HHViewHelper.getViewByID(view,
					R.id.rl_wjh_ilwo);
			holder.layout = (LinearLayout) HHViewHelper.getViewByID(view,
					R.id.ll_sex);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		WjhLearnWithOthersDataModel model = getList().get(position);
		HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(
				R.drawable.default_head, model.getAvatar(), holder.imageView);

		// 当前用户自己的条目单独显示
		if (UserInfoUtils.getUserInfo(getContext(), "id")
				.equals(model.getId())) {
			holder.nameTextView.setText(R.string.my);
			// Both branches set the name, background and visibility because rows are recycled and
			// keep the previous row's state.
			holder.bgLayout.setBackgroundColor(Color.parseColor("#FCFDEE"));
			holder.layout.setVisibility(View.GONE);
		} else {
			holder.layout.setVisibility(View.VISIBLE);
			holder.nameTextView.setText(model.getNickname());
			holder.bgLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		// 计算年龄
		Calendar calendar = Calendar.getInstance();
		int thisYear = calendar.get(Calendar.YEAR);
		// A missing or non-numeric birth year reads as 0 and hides the age label.
		int year = WjhTypeChangeUtils.getInt(model.getBirthday_year(), 0);
		// 年份为0，则不显示
		if (year == 0) {
			holder.ageSexTextView.setVisibility(View.GONE);
		} else {
			holder.ageSexTextView.setVisibility(View.VISIBLE);
		}
		// The age is the difference in calendar years only, so someone born 30 years before this
		// year shows 30 even before their birthday.
		int sub = thisYear - year;
		String sex;
		// Only a gender of 1 shows male with blue; any other value shows female with pink.
		if ("1".equals(model.getGender())) {
			sex = getContext().getString(R.string.man);
			holder.ageSexTextView
					.setBackgroundResource(R.drawable.wjh_shape_rectangle_blue_solid);
		} else {
			sex = getContext().getString(R.string.women);
			holder.ageSexTextView
					.setBackgroundResource(R.drawable.wjh_shape_rectangle_pink_solid);
		}
		String age_sex = String.format(
				getContext().getString(R.string.sex_age_format), sub, sex);
		holder.ageSexTextView.setText(age_sex);
		// The country label is hidden when the country is null or empty, so no blank gap is left.
		if (TextUtils.isEmpty(model.getCountry())) {
			holder.countryTextView.setVisibility(View.GONE);
		} else {
			holder.countryTextView.setVisibility(View.VISIBLE);
			holder.countryTextView.setText(model.getCountry());
		}
		// The signature is rendered as HTML, so tags in it are not shown as text.
		holder.signTextView
				.setText(Html.fromHtml(model.getSignature()));
		return view;
	}

	private class ViewHolder {
		RoundedImageView imageView;
		TextView nameTextView;
		TextView ageSexTextView;
		TextView countryTextView;
		TextView signTextView;
		LinearLayout bgLayout, layout;
	}

}
