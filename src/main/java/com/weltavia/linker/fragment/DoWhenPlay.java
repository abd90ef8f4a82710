/*
 * Single-method callback; implementers supply the doWhenPlay action.
 */
package com.weltavia.linker.fragment;

public interface DoWhenPlay {
	public void doWhenPlay();
}
