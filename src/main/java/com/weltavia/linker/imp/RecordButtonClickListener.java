/*
 * Callback contract that passes a voice URL, a current position, a length and the clicked view to
 * a handler.
 */
package com.weltavia.linker.imp;

import android.view.View;

public interface RecordButtonClickListener {

	public void onRecordButtonClick(String voiceUrl, int currentPosition, int length, View v);
}
