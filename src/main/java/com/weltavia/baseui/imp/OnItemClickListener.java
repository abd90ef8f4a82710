/*
 * Reports a click on a photo-selection holder together with its position.
 */
package com.weltavia.baseui.imp;

import com.weltavia.baseui.model.HHSelectPhotoHolder;

public interface OnItemClickListener {

	void onItemClicked(HHSelectPhotoHolder holder, int position);
}
