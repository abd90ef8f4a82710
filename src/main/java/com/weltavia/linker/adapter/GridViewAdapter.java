/*
 * Fills a grid with square ImageViews built in code, one per string in the adapter's list, reusing
 * recycled views. The literal entry "image" draws a fixed add icon. Any other entry is passed as a
 * path to HHImageUtils, together with default_head and the image cache folder from ConstantParam.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;

import java.util.List;

/**
 * Image grid: the entry "image" shows the add-picture cell, every other entry is a picture path
 * shown as a square thumbnail.
 */
public class GridViewAdapter extends HHBaseAdapter<String> {

    public GridViewAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(getContext());
            // 80 dp in pixels: at density 2.0 this is 160 px, at 1.5 it is 120 px; the int cast
            // drops any fraction.
            int size = (int) (80 * getContext().getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Recycled views keep their size and scale type, so only the image is set again for the
        // new position.
        String path = getList().get(position);
        if ("image".equals(path)) {
            imageView.setImageResource(R.mipmap.group_member_add);
        } else {
            HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, path, imageView);
        }
        return imageView;
    }
}
