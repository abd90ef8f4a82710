/*
 * Bundles result rows with one where list of WjhWhereModel, like WjhFindTeacherModel but without a
 * sort list. Both fields start null.
 */
package com.weltavia.linker.model;

import java.util.ArrayList;

public class WjhLearnWithOthersModel {
    private ArrayList<WjhLearnWithOthersDataModel> data;
    private ArrayList<WjhWhereModel> where;

    public ArrayList<WjhLearnWithOthersDataModel> getData() {
        return data;
    }

    public void setData(ArrayList<WjhLearnWithOthersDataModel> data) {
        this.data = data;
    }

    public ArrayList<WjhWhereModel> getWhere() {
        return where;
    }

    public void setWhere(ArrayList<WjhWhereModel> where) {
        this.where = where;
    }
}
