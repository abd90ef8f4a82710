/*
 * Serializable record of one group, with every field kept as a string, including counts, limits,
 * flags and timestamps, so callers convert values themselves. Because it is Serializable, it can
 * be put whole into an Intent or Bundle. Getters return fields exactly as set, with no defaults,
 * so a field that was never set stays null.
 */
package com.weltavia.linker.model;

import java.io.Serializable;

public class GroupListModel implements Serializable {
    private String id;
    private String name;
    private String description;
    private String notice;
    /**
     * Kept apart from id; GroupDataManager's class comment says its group ids are these em_id
     * values.
     */
    private String em_id;
    /**
     * Text here, while GroupDataManager.editGroupClazz sends a category to the server as a number.
     */
    private String category;
    private String allow_tourist;
    private String condition;
    private String avatar;
    private String cover;
    private String update_at;
    private String create_at;
    /**
     * max and count are strings, so comparing them needs a numeric conversion first; compared as
     * text, "9" sorts after "10".
     */
    private String max;
    private String count;
    private String allow_invites;
    private String user_type;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getEm_id() {
        return em_id;
    }

    public void setEm_id(String em_id) {
        this.em_id = em_id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAllow_tourist() {
        return allow_tourist;
    }

    public void setAllow_tourist(String allow_tourist) {
        this.allow_tourist = allow_tourist;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getAllow_invites() {
        return allow_invites;
    }

    public void setAllow_invites(String allow_invites) {
        this.allow_invites = allow_invites;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }
}
