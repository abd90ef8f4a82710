/*
 * Lists users found by keyword, showing avatar, nickname, a gender-and-age badge and country. It
 * shares the row layout and binding steps with WjhSearchStrangerAdapter. Age is derived on each
 * bind from the current calendar year and the user's birth year.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.model.WjhSearchPersonModel;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.Calendar;
import java.util.List;

/**
 * 根据关键词搜索用户的适配器
 */
public class WjhSearchPersonByKeyWordsAdapter extends HHBaseAdapter<WjhSearchPersonModel> {
    /**
     * The isTeacher argument is accepted but not stored or read anywhere in this class.
     */
    public WjhSearchPersonByKeyWordsAdapter(Context context, List<WjhSearchPersonModel> list, boolean isTeacher) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its four views are looked up only when nothing is being
        // recycled.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_wjh_search_stranger, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (RoundedImageView) HHViewHelper.getViewByID(convertView, R.id.img_wjh_iss);
            viewHolder.nameTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_wjh_iss_name);
            viewHolder.ageSexTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_wjh_iss_age_sex);
            viewHolder.countryTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_wjh_iss_country);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        WjhSearchPersonModel wjhSearchStrangerModel = getList().get(position);
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, wjhSearchStrangerModel.getAvatar(), viewHolder.imageView);
        viewHolder.nameTextView.setText(wjhSearchStrangerModel.getNickname());
        String sex;
        // Age is the current year minus the birth year. A birth year of 1990 gives the current
        // year minus 1990, and an unparsable year falls back to 0, which makes the age equal the
        // current year itself.
        int nowYear = Calendar.getInstance().get(Calendar.YEAR);
        int years = WjhTypeChangeUtils.getInt(wjhSearchStrangerModel.getBirthday_year(), 0);
        int age = nowYear - years;
        // Only gender "1" gets the man label and blue badge, and any other value, including null,
        // gets the women label and pink badge. Both branches set the background so a recycled row
        // never keeps the wrong colour.
        if ("1".equals(wjhSearchStrangerModel.getGender())) {
            sex = getContext().getString(R.string.man);
            viewHolder.ageSexTextView.setBackgroundResource(R.drawable.wjh_shape_rectangle_blue_solid);
        } else {
            sex = getContext().getString(R.string.women);
            viewHolder.ageSexTextView.setBackgroundResource(R.drawable.wjh_shape_rectangle_pink_solid);
        }

        // sex_age_format receives the gender label first and the integer age second.
        String ageSex = String.format(getContext().getString(R.string.sex_age_format), sex, age);

        viewHolder.ageSexTextView.setText(ageSex);
        viewHolder.countryTextView.setText(wjhSearchStrangerModel.getCountry());

        return convertView;
    }

    private class ViewHolder {
        RoundedImageView imageView;
        TextView nameTextView;
        TextView ageSexTextView;
        TextView countryTextView;
    }

}
