/*
 * Load states: loading, failed, no data, success, and operation.
 */
package com.weltavia.baseui.model;

public enum HHLoadState {
	LOADING, FAILED, NODATA, SUCCESS, OPERATION
}
