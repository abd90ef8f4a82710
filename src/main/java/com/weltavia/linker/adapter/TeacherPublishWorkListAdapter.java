/*
 * Binds the works a teacher has published. Each row shows the audio length as text, a voice bar
 * whose width follows that length, and a delete view. Tapping the bar plays the row's audio
 * through MediaPlayerUtils, animating that row's icon. Tapping delete forwards the row position
 * and the view to the AdapterViewClickListener given at construction.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.imp.AdapterViewClickListener;
import com.weltavia.linker.model.TeacherPublishWorkListModel;
import com.weltavia.linker.utils.CommonUtils;
import com.weltavia.linker.utils.MediaPlayerUtils;
import com.weltavia.linker.utils.WjhDateUtils;

import java.util.List;

public class TeacherPublishWorkListAdapter extends HHBaseAdapter<TeacherPublishWorkListModel> {
    /**
     * Receives the position and the view of every delete tap. It must be non-null when a delete
     * view is tapped.
     */
    private AdapterViewClickListener adapterViewClickListener;

    public TeacherPublishWorkListAdapter(Context context, List<TeacherPublishWorkListModel> list, AdapterViewClickListener listener) {
        super(context, list);
        this.adapterViewClickListener = listener;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_teacher_publish_work_list, null);
            vh.voiceLayout = (LinearLayout) HHViewHelper.getViewByID(convertView, R.id.ll_voice);
            vh.voiceImageView = (ImageView) HHViewHelper.getViewByID(convertView, R.id.iv_voice);
            vh.timeTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_minute);
            vh.delTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_del);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final TeacherPublishWorkListModel model = getList().get(position);

        // Appending "" turns the audio length into the string that voiceTime and
        // getLayoutWidthByTime expect.
        vh.timeTextView.setText(WjhDateUtils.voiceTime(getContext(), model.getAudio_ime() + ""));
        vh.delTextView.setOnClickListener(new MyOnclickListener(position));
        // A final copy of the holder, so that the click listener can reach this row's icon.
        final ViewHolder holder = vh;
        vh.voiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The audio URL is read from the list at click time through the position captured
                // at bind.
                MediaPlayerUtils.getInstance(getContext()).playVoice(holder.voiceImageView, getList().get(position).getAudio(), 0);
            }
        });
        // Voice bar width grows with the audio length
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(HHDensityUtils.dip2px(getContext(), CommonUtils.getLayoutWidthByTime(model.getAudio_ime() + "")), ViewGroup.LayoutParams.WRAP_CONTENT);
        // The width is computed in dp from the length, converted to pixels and set on every bind,
        // so a recycled bar does not keep the previous row's width. The height wraps the content.
        vh.voiceLayout.setLayoutParams(lp);
        return convertView;
    }

    private class ViewHolder {
        LinearLayout voiceLayout;
        ImageView voiceImageView;
        TextView timeTextView;
        TextView delTextView;
    }


    /**
     * Made once per bind with that bind's position, so a recycled delete view reports the row it
     * currently shows.
     */
    private class MyOnclickListener implements View.OnClickListener {
        private int posi;

        public MyOnclickListener(int posi) {
            this.posi = posi;
        }

        @Override
        public void onClick(View v) {
            adapterViewClickListener.adapterViewClick(posi, v);
        }
    }
}
