/*
 * Base fragment that opens a photo-picker activity with a selection count under the
 * "flag_select_count" extra. When the picker returns RESULT_OK under request code 10000, the
 * fragment hands the "flag_result" string list to onImageSelectFinish. Callers start the flow with
 * getImage, and subclasses supply the handler that receives the list.
 */
package com.weltavia.baseui.frag;

import android.app.Activity;
import android.content.Intent;

import com.weltavia.baseui.activity.HHSelectPhotoActivity;

import java.util.ArrayList;

public abstract class HHBaseImageFragement extends HHBaseDataFragment {
	/**
	 * Request code that matches the picker's result back in onActivityResult.
	 */
	public static final int SELECT_IMAGE_RESULT = 10000;

	protected void getImage(int selectPhotoCount) {
		getImage(selectPhotoCount, HHSelectPhotoActivity.class);
	}

	protected void getImage(int selectPhotoCount, Class<? extends HHSelectPhotoActivity> selectActivityClass) {
		Intent i = new Intent(getPageContext(), selectActivityClass);
		i.putExtra("flag_select_count", selectPhotoCount);
		startActivityForResult(i, SELECT_IMAGE_RESULT);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		getActivity();
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case SELECT_IMAGE_RESULT:
					ArrayList<String> photos = data.getStringArrayListExtra("flag_result");
					// A picker result without a "flag_result" extra gives null, so the callback is
					// skipped.
					if (photos != null) {
						onImageSelectFinish(photos);
					}

					break;
			}
		}
	}

	protected abstract void onImageSelectFinish(ArrayList<String> photos);
}
