/*
 * Abstract base for name-value list models, keeping a protected pair list.
 */
package com.weltavia.baseui.model;

import com.weltavia.baseui.imp.HHNameValueList;

import java.util.ArrayList;

public abstract class HHAbsNameValueModel implements HHNameValueList {
    protected ArrayList<HHBasicNameValuePair> nameValueListIgnore;
}
