/*
 * RecyclerView holder for a photo-selection item. It finds the photo image, its wrapping layout
 * and the box image once, in the constructor, so binding code can reach them through the public
 * fields without repeated lookups.
 */
package com.weltavia.baseui.model;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;

/**
 * Desciption:select photo holder
 */
public class HHSelectPhotoHolder extends RecyclerView.ViewHolder {

    public View view;
    public ImageView photoImageView;
    public RelativeLayout relativeLayout;
    public ImageView boxImageView;

    public HHSelectPhotoHolder(View view) {
        super(view);
        this.view = view;
        // T is inferred from each field's type, so a layout view of another type fails here with
        // ClassCastException.
        photoImageView = HHViewHelper.getViewByID(view, R.id.hh_img_select_photo);
        relativeLayout = HHViewHelper.getViewByID(view, R.id.hh_rl_select_photo);
        boxImageView = HHViewHelper.getViewByID(view, R.id.hh_img_box);
    }


}
