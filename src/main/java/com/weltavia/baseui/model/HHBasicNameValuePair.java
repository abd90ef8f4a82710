/*
 * Immutable pair of a name string and a value string, both fixed at construction.
 */
package com.weltavia.baseui.model;

public class HHBasicNameValuePair {
    private String name;
    private String value;

    public HHBasicNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
