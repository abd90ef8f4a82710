/*
 * Callback contract that hands one integer id from a filter item click to a listener.
 */
package com.weltavia.linker.imp;

public interface FilterItemClickListener {

	void onFilterItemClick(int newplayID);
}
