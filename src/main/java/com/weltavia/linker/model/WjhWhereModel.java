/*
 * Holds a name and a list of WjhNodeModel entries. The getter returns the stored list itself, so
 * edits made through it show in this object.
 */
package com.weltavia.linker.model;

import java.util.ArrayList;

public class WjhWhereModel {
    private String name;
    private ArrayList<WjhNodeModel> node;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<WjhNodeModel> getNode() {
        return node;
    }

    public void setNode(ArrayList<WjhNodeModel> node) {
        this.node = node;
    }
}
