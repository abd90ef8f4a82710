/*
 * A dial-code entry that sorts into an A to Z index. getIndex takes the first letter of index_name
 * in upper case, or "#" when the name is empty or starts with anything else. compareTo orders
 * entries by that letter, with "#" after every letter, then by index name ignoring case.
 * getCityCode returns the phone code.
 */
package com.weltavia.linker.model;

import com.weltavia.linker.imp.Indexables;

import java.util.Locale;

/**
 * 国家区号，索引名为国家代码（如 "CN"），索引字母为其首字母
 */
public class AreaPhoneListModel implements Indexables {
    private String id;
    private String index_name;
    private String country_name;
    private String phone_code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndex_name(String index_name) {
        this.index_name = index_name;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getPhone_code() {
        return phone_code;
    }

    public void setPhone_code(String phone_code) {
        this.phone_code = phone_code;
    }

    @Override
    public String getIndex() {
        // Locale.ENGLISH keeps upper-casing the same on every device locale: "cn" becomes "CN" and
        // gives "C", while "1x" gives "#".
        String name = getIndexName().toUpperCase(Locale.ENGLISH);
        return name.length() > 0 && name.charAt(0) >= 'A' && name.charAt(0) <= 'Z' ? name.substring(0, 1) : "#";
    }

    @Override
    public String getIndexName() {
        // Null becomes "", so getIndex and compareTo, which both go through this method, never see
        // null.
        return index_name == null ? "" : index_name;
    }

    @Override
    public String getCityCode() {
        return phone_code;
    }

    @Override
    public int compareTo(Indexables another) {
        if (!getIndex().equals(another.getIndex())) {
            // "#" sorts after every letter, so a "#" entry compared with a "B" entry returns 1;
            // two letters compare as strings, putting "A" before "C".
            return "#".equals(getIndex()) ? 1 : "#".equals(another.getIndex()) ? -1 : getIndex().compareTo(another.getIndex());
        }
        return getIndexName().compareToIgnoreCase(another.getIndexName());
    }
}
