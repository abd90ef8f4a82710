/*
 * Holds one account record with subject, create_at, total_fee and status, all as strings with
 * plain accessors.
 */
package com.weltavia.linker.model;

public class WjhMyAccountListModel {
    private String subject;
    private String create_at;
    /**
     * total_fee is text, so summing records needs each value parsed, with null and non-numeric
     * entries handled by the caller.
     */
    private String total_fee;
    private String status;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
