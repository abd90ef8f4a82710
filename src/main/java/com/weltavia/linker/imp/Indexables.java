/*
 * Contract for items that expose two index strings and a city code, and can be compared with each
 * other.
 */
package com.weltavia.linker.imp;

public interface Indexables extends Comparable<Indexables>{
    public String getIndex();
    
    public String getIndexName();
    
    public String getCityCode();
}
