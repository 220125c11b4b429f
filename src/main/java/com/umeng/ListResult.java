/*
 * Request-model bean holding a name, a list of entry strings and a completion flag, all set and
 * read through plain accessors.
 */
package com.umeng;

import java.util.ArrayList;

public class ListResult extends com.alibaba.sdk.android.oss.model.OSSRequest {

    private String name;
    
    private ArrayList<String> entries; 

    private boolean completed;
    
    public String getName() {
        return name;
    }
    
    /**
     * Returns the stored list itself, so caller changes show up here; it is null until setEntries
     * runs.
     */
    public ArrayList<String> getEntries() {
        return entries;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEntries(ArrayList<String> entries) {
        this.entries = entries;
    }
}
