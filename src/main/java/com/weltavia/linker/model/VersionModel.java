/*
 * Carries a version number, a text describing the update and an address, all as strings.
 */
package com.weltavia.linker.model;

public class VersionModel {
    /**
     * version_num is text, so comparing two versions as strings orders "10" before "9". Parse it
     * before any newer-or-older check.
     */
    private String version_num;
    private String update_content;
    private String address;

    public String getVersion_num() {
        return version_num;
    }

    public void setVersion_num(String version_num) {
        this.version_num = version_num;
    }

    public String getUpdate_content() {
        return update_content;
    }

    public void setUpdate_content(String update_content) {
        this.update_content = update_content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
