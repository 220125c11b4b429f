/*
 * Plain data holder for a record: its path, name, owner and creation date, each with a getter and
 * setter and no validation.
 */
package com.umeng;

import java.util.Date;

public class RecordInfo {

    private String path;
    private String name;
    private String owner;
    /**
     * The Date is kept by reference, so changing the passed Date afterwards changes this record.
     */
    private Date createdAt;
    public Date getCreatedAt() {
        return createdAt;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public String getPath() {
        return path;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
