/*
 * Callback contract that receives both a dialog and the view clicked inside it.
 */
package com.weltavia.linker.imp;

import android.app.Dialog;
import android.view.View;

public interface OnOptionDialogClickListener {

	void onClick(Dialog dialog, View v);
}
