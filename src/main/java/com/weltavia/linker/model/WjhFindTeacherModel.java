/*
 * Bundles teacher result rows with two lists of WjhWhereModel, named where and sort. Both lists
 * share that element type. All three lists are null until their setters run.
 */
package com.weltavia.linker.model;

import java.util.ArrayList;

public class WjhFindTeacherModel {
    private ArrayList<WjhFindTeacherDataModel> data;
    private ArrayList<WjhWhereModel> where;
    /**
     * Uses the same element type as where, so the same WjhWhereModel handling applies to both
     * lists.
     */
    private ArrayList<WjhWhereModel> sort;

    public ArrayList<WjhFindTeacherDataModel> getData() {
        return data;
    }

    public void setData(ArrayList<WjhFindTeacherDataModel> data) {
        this.data = data;
    }

    public ArrayList<WjhWhereModel> getWhere() {
        return where;
    }

    public void setWhere(ArrayList<WjhWhereModel> where) {
        this.where = where;
    }

    public ArrayList<WjhWhereModel> getSort() {
        return sort;
    }

    public void setSort(ArrayList<WjhWhereModel> sort) {
        this.sort = sort;
    }
}
