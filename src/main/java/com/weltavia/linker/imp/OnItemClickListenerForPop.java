/*
 * Callback contract that reports a clicked item as a single integer value.
 */
package com.weltavia.linker.imp;

public interface OnItemClickListenerForPop {

	public void onItemClicked(int data);
}
