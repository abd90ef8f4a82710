/*
 * Wraps a list of WjhSearchArticleListModel entries. getList hands back the stored list itself,
 * which is null until setList runs.
 */
package com.weltavia.linker.model;

import java.util.ArrayList;

public class WjhSearchArticleModel {
    private ArrayList<WjhSearchArticleListModel> list;

    public ArrayList<WjhSearchArticleListModel> getList() {
        return list;
    }

    public void setList(ArrayList<WjhSearchArticleListModel> list) {
        this.list = list;
    }
}
