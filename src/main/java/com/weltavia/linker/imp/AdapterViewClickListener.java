/*
 * Callback contract that passes a group position and the clicked view to a handler.
 */
package com.weltavia.linker.imp;

import android.view.View;

public interface AdapterViewClickListener {

	void adapterViewClick(int groupPos, View v);
}
