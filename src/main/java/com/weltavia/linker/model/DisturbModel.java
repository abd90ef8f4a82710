/*
 * Holds four strings, user_id, from, type and chat_type, with plain getters and setters and no
 * checks; each field starts null.
 */
package com.weltavia.linker.model;

public class DisturbModel {
    private String user_id;
    private String from;
    private String type;
    private String chat_type;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChat_type() {
        return chat_type;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }
}
