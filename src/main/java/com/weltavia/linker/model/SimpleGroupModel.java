/*
 * Describes a group by id, name, avatar and em_id, and is Serializable so instances can be written
 * to and read from a Java object stream.
 */
package com.weltavia.linker.model;

import java.io.Serializable;

public class SimpleGroupModel implements Serializable {
    private String id;
    private String name;
    private String avatar;
    private String em_id;

    public SimpleGroupModel() {
    }

    /**
     * Arguments go straight into the fields in id, name, avatar, em_id order; with four strings,
     * the compiler does not catch a swap.
     */
    public SimpleGroupModel(String id, String name, String avatar, String em_id) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.em_id = em_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEm_id() {
        return em_id;
    }

    public void setEm_id(String em_id) {
        this.em_id = em_id;
    }
}
