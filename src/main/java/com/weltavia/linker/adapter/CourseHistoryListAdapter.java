/*
 * Shows course history rows with an avatar, a start-to-end time range, a teaching-time value and a
 * hint label. The server times are in seconds and are converted to milliseconds, then formatted in
 * a 24-hour pattern for Chinese users and a 12-hour pattern for everyone else. The hint reads
 * "teach time" or "learn time" depending on the stored user flags. A divider is shown only above
 * the first row.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.model.CourseHistoryListModel;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhDateUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.List;

public class CourseHistoryListAdapter extends HHBaseAdapter<CourseHistoryListModel> {

    private boolean isChinese=true;
    public CourseHistoryListAdapter(Context context, List<CourseHistoryListModel> list) {
        super(context, list);
        // Any stored value except "0", including a missing one, counts as Chinese.
        isChinese=!"0".equals(UserInfoUtils.getUserInfo(context,"is_chinese"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_course_history_list, null);
            viewHolder.photoImageView = HHViewHelper.getViewByID(convertView, R.id.iv_photo);
            viewHolder.timeIntervelTextView = HHViewHelper.getViewByID(convertView, R.id.tv_time_interval);
            viewHolder.learnTimeTextView = HHViewHelper.getViewByID(convertView, R.id.tv_learn_time);
            viewHolder.lineTextView= HHViewHelper.getViewByID(convertView, R.id.tv_line);
            viewHolder.hintTextView=HHViewHelper.getViewByID(convertView, R.id.tv_course_hint);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set in both branches, because recycled rows may carry the other state.
        if(position==0){
        	viewHolder.lineTextView.setVisibility(View.VISIBLE);
        }else{
        	viewHolder.lineTextView.setVisibility(View.GONE);
        }
        CourseHistoryListModel model = getList().get(position);
		HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, model.getAvatar(),
				viewHolder.photoImageView, true);
		// Seconds become milliseconds; 0 is given as the fallback value to getLong.
		long startTime=WjhTypeChangeUtils.getLong(model.getCreate_at(), 0)*1000;
		long endTime=WjhTypeChangeUtils.getLong(model.getEnd_at(), 0)*1000;
		// Both patterns put an 11-character date part ("yyyy/MM/dd " or "MM/dd/yyyy ") before the
		// time, which the substring below relies on.
		String start=WjhDateUtils.formateDate12(getContext(), isChinese?"yyyy/MM/dd HH:mm":"MM/dd/yyyy hh:mm aa",startTime,isChinese);
		String end=WjhDateUtils.formateDate12(getContext(), isChinese?"yyyy/MM/dd HH:mm":"MM/dd/yyyy hh:mm aa",endTime,isChinese);
		String is_teacher=UserInfoUtils.getUserInfo(getContext(), "is_teacher");
		// Only a teacher whose "last_ui " flag is "1" sees the teaching-time label; everyone else
		// sees learning time.
		if("1".equals(is_teacher)){
			String tsChangeVersion=UserInfoUtils.getUserInfo(getContext(), "last_ui ");
			if("1".equals(tsChangeVersion)){
				viewHolder.hintTextView.setText(R.string.h_teach_time);
			}else{
				viewHolder.hintTextView.setText(R.string.h_learn_time);
			}
		}else{
			viewHolder.hintTextView.setText(R.string.h_learn_time);
		}
		HHLog.i("chh", "endtime ==" + end+"starttime ==" + start);
		// Within one day only the time part of the end is shown
		if(endTime-startTime>24*3600*1000){
			HHLog.i("chh", "end ==" + end);
		}else{
			end=end.substring(11, end.length());
		}
        // The time_intervel string takes start and end as its two format arguments.
        viewHolder.timeIntervelTextView.setText(String.format((String)getContext().getString(R.string.time_intervel),start,end));
        viewHolder.learnTimeTextView.setText(model.getTeaching_time());
        return convertView;
    }

    private class ViewHolder {
        RoundedImageView photoImageView;
        TextView timeIntervelTextView;
        TextView learnTimeTextView;
        TextView lineTextView;
        TextView hintTextView;
    }

}
