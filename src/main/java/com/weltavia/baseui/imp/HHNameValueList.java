/*
 * Supplies a list of name-value pair objects through one method.
 */
package com.weltavia.baseui.imp;

import com.weltavia.baseui.model.HHBasicNameValuePair;

import java.util.List;

public interface HHNameValueList {
	List<HHBasicNameValuePair> getNameValueList();
}
