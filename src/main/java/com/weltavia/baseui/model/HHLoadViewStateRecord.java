/*
 * Pairs a click listener with a just-image-view flag. The constructor sets both, and the setters
 * can change either one later. Nothing here acts on the two values; they are only stored and
 * returned.
 */
package com.weltavia.baseui.model;

import android.view.View.OnClickListener;

public class HHLoadViewStateRecord {
    private OnClickListener mListener;
    private boolean mJustImageView;

    public OnClickListener getOnClickListener() {
        return mListener;
    }

    public void setOnClickListener(OnClickListener ocl) {
        mListener = ocl;
    }

    public boolean isJustImageView() {
        return mJustImageView;
    }

    public void setJustImageView(boolean justImageView) {
        mJustImageView = justImageView;
    }

    public HHLoadViewStateRecord(OnClickListener l, boolean bimageview) {
        this.mListener = l;
        this.mJustImageView = bimageview;
    }

}
