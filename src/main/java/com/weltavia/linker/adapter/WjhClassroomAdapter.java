/*
 * Binds classroom groups into grid cells showing a cover image, a name and a count. Each cover's
 * width is half of the screen width minus 30dp, so two covers and that spacing span the screen,
 * and its height is three fifths of its width.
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
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHScreenUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.model.GroupListModel;

import java.util.List;

/**
 * @Description: 课堂适配器
 */
public class WjhClassroomAdapter extends HHBaseAdapter<GroupListModel> {

    public WjhClassroomAdapter(Context context, List<GroupListModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_wjh_classroom, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = HHViewHelper.getViewByID(convertView, R.id.img_wjh_icr);
            viewHolder.titeleTextView = HHViewHelper.getViewByID(convertView, R.id.tv_wjh_icr_title);
            viewHolder.countTextView = HHViewHelper.getViewByID(convertView, R.id.tv_wjh_icr_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //封面图片宽高
        int groupCoverWidth = (HHScreenUtils.getScreenWidth(getContext()) - HHDensityUtils.dip2px(getContext(), 30)) / 2;
        // Integer division throughout; e.g. a 1080 px screen where 30dp converts to 90 px gives
        // (1080 - 90) / 2 = 495 px wide and 495 * 3 / 5 = 297 px tall.
        int groupCoverHeight = groupCoverWidth * 3 / 5;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(groupCoverWidth, groupCoverHeight);
        // The size is set on every bind, recycled cells included, so every cover gets the computed
        // size.
        viewHolder.imageView.setLayoutParams(params);
        // Loads the cover from the model's URL into the image view, using default_img as the
        // placeholder.
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_img, getList().get(position).getCover(), viewHolder.imageView);
        viewHolder.titeleTextView.setText(getList().get(position).getName());
        viewHolder.countTextView.setText(getList().get(position).getCount());
        return convertView;
    }

    /**
     * Caches the cover, title and count views of an inflated cell.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView titeleTextView;
        TextView countTextView;
    }
}
