/*
 * Shows teacher comments with each commenter's avatar, nickname, star rating, comment text and
 * relative creation time. Tapping an avatar opens AnswerPraiseDetailActivity for that commenter's
 * user id. Each bind attaches a fresh listener that remembers only the row position, and the
 * listener looks up the list entry when the click happens.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.weltavia.linker.activity.AnswerPraiseDetailActivity;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.model.WjhTeacherDetailsCommentModel;
import com.weltavia.linker.utils.WjhDateUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.List;

public class WjhTeacherDetailsCommentAdapter extends HHBaseAdapter<WjhTeacherDetailsCommentModel> {

    public WjhTeacherDetailsCommentAdapter(Context context,
                                           List<WjhTeacherDetailsCommentModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up once per new row, then reused through the tag.
        if (convertView == null) {
            convertView = View.inflate(getContext(),
                    R.layout.item_wjh_teacher_details_comment, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (RoundedImageView) HHViewHelper.getViewByID(
                    convertView, R.id.img_wjh_itdc_avatar);
            viewHolder.nameTextView = (TextView) HHViewHelper.getViewByID(
                    convertView, R.id.tv_wjh_itdc_name);
            viewHolder.creatTimeTextView = (TextView) HHViewHelper
                    .getViewByID(
                            convertView, R.id.tv_wjh_itdc_time);
            viewHolder.scoreRatingBar = (RatingBar) HHViewHelper.getViewByID(
                    convertView, R.id.rat_wjh_itdc);
            viewHolder.commentTextView = (TextView) HHViewHelper.getViewByID(
                    convertView, R.id.tv_wjh_itdc_comment);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        WjhTeacherDetailsCommentModel wjhTeacherDetailsCommentModel = getList()
                .get(position);

        // A new listener is created on every bind, so a recycled avatar always replaces the
        // previous row's listener with the current position.
        OnSingleClickListener onSingleClickListener=new OnSingleClickListener(position);
        viewHolder.imageView.setOnClickListener(onSingleClickListener);

        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(
                R.drawable.default_head,
                wjhTeacherDetailsCommentModel.getAvatar(), viewHolder.imageView);
        viewHolder.nameTextView.setText(wjhTeacherDetailsCommentModel
                .getNickname());

        // A null or empty score shows zero stars. Any other text goes through getFloat with a
        // fallback of 0, so "4.5" is shown as 4.5.
        if (!TextUtils.isEmpty(wjhTeacherDetailsCommentModel
                .getTeacher_score())) {
            viewHolder.scoreRatingBar.setRating(WjhTypeChangeUtils.getFloat(
                    wjhTeacherDetailsCommentModel.getTeacher_score(), 0));
        } else {
            viewHolder.scoreRatingBar.setRating(0);
        }

        viewHolder.commentTextView.setText(wjhTeacherDetailsCommentModel
                .getComment());
        // create_at is passed unchanged to formateTime, without the seconds-to-milliseconds
        // scaling used in the account adapter.
        viewHolder.creatTimeTextView.setText(WjhDateUtils.formateTime(
                getContext(), wjhTeacherDetailsCommentModel.getCreate_at()));
        return convertView;
    }

    /**
     * Declared as an inner class so that onClick can reach the adapter's getList and getContext.
     */
    class OnSingleClickListener implements View.OnClickListener {
        private int position;
        /**
         * With this constructor, position keeps its default of 0.
         */
        public OnSingleClickListener(){}
        public OnSingleClickListener(int position){
            this.position=position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), AnswerPraiseDetailActivity.class);
            // The entry is read from the list at click time, so if the list has changed since the
            // bind, the id comes from whatever item now sits at that index. The target activity
            // receives it under the key "id".
            intent.putExtra("id",getList().get(position).getUser_id());
            getContext().startActivity(intent);
        }
    }

    private class ViewHolder {
        RoundedImageView imageView;
        TextView nameTextView;
        TextView creatTimeTextView;
        RatingBar scoreRatingBar;
        TextView commentTextView;
    }
}
