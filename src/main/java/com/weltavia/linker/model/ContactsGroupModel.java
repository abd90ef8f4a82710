/*
 * Groups contacts under one type label: a type string and an ArrayList of ContactListModel, both
 * null until their setters run.
 */
package com.weltavia.linker.model;

import java.util.ArrayList;

public class ContactsGroupModel {
    private String type;
    private ArrayList<ContactListModel> contactList;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<ContactListModel> getContactList() {
        return contactList;
    }

    public void setContactList(ArrayList<ContactListModel> contactList) {
        this.contactList = contactList;
    }
}
