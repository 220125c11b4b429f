package com.umeng;

public class OssObjectResult extends BaseModel {
    
    private MetaInfo meta = new MetaInfo();
    
    private com.alibaba.sdk.android.oss.model.a ossObject;
    
    public String getOssObjectString() {
        return ossObject != null ? ossObject.toString() : null;
    }

    public String getMetaKey() {
        return meta.getKey();
    }

    public String getMetaValue() {
        return meta.getValue();
    }

    public MetaInfo getMeta() {
        return meta;
    }

    public void setOssObject(String ossObject) {
        this.ossObject = com.alibaba.sdk.android.oss.model.a.a(ossObject);
    }

    public void setMetaKey(String key) {
        meta.setKey(key);
    }
    
    public void setMetaValue(String value) {
        meta.setValue(value);
    }
}
