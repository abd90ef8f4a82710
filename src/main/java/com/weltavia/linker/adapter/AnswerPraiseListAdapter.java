/*
 * Binds each praising user's avatar and nickname into a list row, using a ViewHolder kept in the
 * view tag so recycled rows skip layout lookups.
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
import com.weltavia.linker.model.WjhAnswerStarModel;

import java.util.List;

public class AnswerPraiseListAdapter extends HHBaseAdapter<WjhAnswerStarModel> {

    public AnswerPraiseListAdapter(Context context, List<WjhAnswerStarModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated only when the list has no recycled view to offer.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_answer_praise_list, null);
            viewHolder.photoImageView = HHViewHelper.getViewByID(convertView, R.id.iv_photo);
            viewHolder.nickNameTextView = HHViewHelper.getViewByID(convertView, R.id.tv_nick_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The avatar falls back to default_head while loading or when no image can be shown.
        WjhAnswerStarModel model = getList().get(position);
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE)
                .loadImage(R.drawable.default_head, model.getAvatar(), viewHolder.photoImageView, true);
        viewHolder.nickNameTextView.setText(model.getNickname());
        return convertView;
    }

    private class ViewHolder {
        RoundedImageView photoImageView;
        TextView nickNameTextView;
    }

}
