/*
 * Model pairing an OSS SDK owner record with an access-control value parsed from text. The owner
 * record is used as a key/value pair, with the key in its id and the value in its display name.
 */
package com.umeng;

import com.alibaba.sdk.android.oss.model.Owner;

public class OssObjectResult extends BaseModel {
    
    private Owner meta = new Owner();
    
    private com.alibaba.sdk.android.oss.model.CannedAccessControlList ossObject;
    
    public String getOssObjectString() {
        // Null when no access-control value is held.
        return ossObject != null ? ossObject.toString() : null;
    }

    public String getMetaKey() {
        return meta.getId();
    }

    public String getMetaValue() {
        return meta.getDisplayName();
    }

    public Owner getMeta() {
        return meta;
    }

    public void setOssObject(String ossObject) {
        this.ossObject = com.alibaba.sdk.android.oss.model.CannedAccessControlList.parseACL(ossObject);
    }

    public void setMetaKey(String key) {
        meta.setId(key);
    }
    
    public void setMetaValue(String value) {
        meta.setDisplayName(value);
    }
}
