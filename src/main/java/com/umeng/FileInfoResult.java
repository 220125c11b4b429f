/*
 * Result model for a file attribute query, holding the last-modified date and ETag with plain
 * getters and setters.
 */
package com.umeng;

import java.util.Date;

/**
 * 文件属性查询结果
 */
public class FileInfoResult extends BaseModel {

    private Date lastModified;
    private String eTag;

    public String getETag() {
        return eTag;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }
}
