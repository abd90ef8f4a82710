/*
 * Groups a name and a type string with a list of GroupListModel entries.
 */
package com.weltavia.linker.model;

import java.util.ArrayList;

public class WjhFindClassroomDetailsModel {
    private String name;
    private String type;
    private ArrayList<GroupListModel> group;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items changes this model.
     * It is null until setGroup runs.
     */
    public ArrayList<GroupListModel> getGroup() {
        return group;
    }

    public void setGroup(ArrayList<GroupListModel> group) {
        this.group = group;
    }
}
