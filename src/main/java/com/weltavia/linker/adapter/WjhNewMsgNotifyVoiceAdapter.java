/*
 * Lists notification sound choices by title and marks the chosen entries with a right-hand check
 * drawable. Rows are recycled through a tagged ViewHolder that holds one TextView.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.model.WjhNewMsgNotifyVoiceModel;

import java.util.List;

/**
 * 新消息提示音适配器
 */
public class WjhNewMsgNotifyVoiceAdapter extends HHBaseAdapter<WjhNewMsgNotifyVoiceModel> {
    private MediaPlayer mediaPlayer;

    public WjhNewMsgNotifyVoiceAdapter(Context context, List<WjhNewMsgNotifyVoiceModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated only when no recycled view is passed in, and its holder is kept
        // in the tag.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_wjh_new_msg_notify_voice, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_wjh_inmnv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        WjhNewMsgNotifyVoiceModel wjhNewMsgNotifyVoiceModel = getList().get(position);
        viewHolder.nameTextView.setText(wjhNewMsgNotifyVoiceModel.getTitle());

        // Only the exact string "1" counts as chosen, so null or any other value gets the
        // unchecked drawable. Both branches set a drawable so that a recycled row never keeps the
        // previous item's mark.
        if ("1".equals(wjhNewMsgNotifyVoiceModel.getIsChoose())) {
            viewHolder.nameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sex_check, 0);
        } else {
            viewHolder.nameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sex, 0);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView nameTextView;
    }

}
