/*
 * Binds a list of collected teachers, showing each one's avatar, nickname, star rating, raw score
 * text and country. The delete view in each row forwards taps, with the row position, to the
 * AdapterViewClickListener given at construction, which decides what the delete does. Row views
 * are inflated once and reused through a ViewHolder kept in each row's tag.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.weltavia.linker.imp.AdapterViewClickListener;
import com.weltavia.linker.model.StuCollectTeacherListModel;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.List;

public class StuCollectTeacherListAdapter extends HHBaseAdapter<StuCollectTeacherListModel> {
    /**
     * onClick calls this listener directly, so callers must pass a non-null listener.
     */
    private AdapterViewClickListener listener;
    public StuCollectTeacherListAdapter(Context context, List<StuCollectTeacherListModel> list, AdapterViewClickListener listener) {
        super(context, list);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A layout is inflated only when there is no view to recycle. Otherwise the cached holder
        // is reused and every field is set again below.
        if (convertView==null){
            vh = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_stu_collect_teacher_list,null);
            vh.photoImageView = (RoundedImageView) HHViewHelper.getViewByID(convertView, R.id.iv_photo);
            vh.nameTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_name);
            vh.ratingBar = (RatingBar) HHViewHelper.getViewByID(convertView, R.id.rat_score);
            vh.scoreTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_score);
            vh.countryTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_country);
            vh.delTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_del);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }
        StuCollectTeacherListModel model = getList().get(position);
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head,model.getAvatar(),vh.photoImageView,true);
        vh.nameTextView.setText(model.getNickname());
        // The rating is set from a non-empty score. Otherwise the bar
        // shows 0. A score that cannot be parsed rates 0.
        if(!TextUtils.isEmpty(model.getScore())){
            vh.ratingBar.setRating(WjhTypeChangeUtils.getFloat(model.getScore(),0));
        }else{
            vh.ratingBar.setRating(0);
        }
        // The raw string is shown even when the bar fell back to 0. Example: "4.5" gives a bar at
        // 4.5 and the text "4.5", while "abc" gives a bar at 0 and the text "abc".
        vh.scoreTextView.setText(model.getScore());
        vh.countryTextView.setText(model.getCountry());

        // A fresh listener on each bind keeps a recycled delete view tied to its current position
        // rather than to the row it showed before.
        vh.delTextView.setOnClickListener(new MyOnclickListener(position));
        return convertView;
    }

    private class ViewHolder{
        RoundedImageView photoImageView;
        TextView nameTextView;
        RatingBar ratingBar;
        TextView scoreTextView;
        TextView countryTextView;
        TextView delTextView;
    }
    /**
     * Carries only the bound position. The tapped view is passed on as well, so one listener can
     * tell which control was hit.
     */
    private class MyOnclickListener implements View.OnClickListener{
        private int posi;
        public MyOnclickListener(int posi){
            this.posi = posi;
        }
        @Override
        public void onClick(View v) {
            listener.adapterViewClick(posi,v);
        }
    }
}
