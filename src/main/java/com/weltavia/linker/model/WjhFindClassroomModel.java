/*
 * Splits classrooms into one top entry and a list of others. The fields are package-private, so
 * same-package code can reach them directly and bypass the accessors.
 */
package com.weltavia.linker.model;

import com.weltavia.linker.imp.InstanceModel;

import java.util.ArrayList;

public class WjhFindClassroomModel {

    /** 置顶课堂*/
    @InstanceModel
    WjhFindClassroomDetailsModel top;
    /** 其他课堂*/
    ArrayList<WjhFindClassroomDetailsModel> other;

    public WjhFindClassroomDetailsModel getTop() {
        return top;
    }

    public void setTop(WjhFindClassroomDetailsModel top) {
        this.top = top;
    }

    public ArrayList<WjhFindClassroomDetailsModel> getOther() {
        return other;
    }

    public void setOther(ArrayList<WjhFindClassroomDetailsModel> other) {
        this.other = other;
    }
}
