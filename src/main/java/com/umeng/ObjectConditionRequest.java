/*
 * Request for an object operation guarded by conditions: single if-match and if-none-match ETags,
 * lists of match and none-match ETags, modified-since and unmodified-since dates, plus optional
 * metadata and a source key. The constructor sets bucket, key and the two single ETags through
 * setters; every other field is set afterwards.
 */
package com.umeng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 基于条件操作Object。
 */
public class ObjectConditionRequest extends com.alibaba.sdk.android.oss.model.OSSRequest {

    private String bucketName;
    private String objectKey;
    /**
     * The single ETag conditions are separate from the list forms below; setting one leaves the
     * lists untouched.
     */
    private String ifMatchEtag;
    private String ifNoneMatchEtag;

    private Date ifUnmodifiedSince;
    private Date ifModifiedSince;


    private com.alibaba.sdk.android.oss.model.ObjectMetadata metadata;
    private String sourceKey;

    /**
     * Both ETag lists belong to this object: setters and clear methods change their contents but
     * never replace the list, so references returned by the getters stay valid.
     */
    private List<String> matchEtags = new ArrayList<String>();
    private List<String> noneMatchEtags = new ArrayList<String>();

    public ObjectConditionRequest(String bucketName, String objectKey, String ifMatchEtag, String ifNoneMatchEtag) {
        setBucketName(bucketName);
        setObjectKey(objectKey);
        setIfMatchEtag(ifMatchEtag);
        setIfNoneMatchEtag(ifNoneMatchEtag);
    }

    public void clearMatchEtags() {
        this.matchEtags.clear();
    }

    public void clearNoneMatchEtags() {
        this.noneMatchEtags.clear();
    }

    public String getIfMatchEtag() {
        return ifMatchEtag;
    }

    public String getIfNoneMatchEtag() {
        return ifNoneMatchEtag;
    }


    /**
     * Returns the live list, so callers can add ETags to it directly.
     */
    public List<String> getMatchEtags() {
        return matchEtags;
    }

    public Date getIfUnmodifiedSince() {
        return ifUnmodifiedSince;
    }

    public com.alibaba.sdk.android.oss.model.ObjectMetadata getMetadata() {
        return metadata;
    }

    public List<String> getNoneMatchEtags() {
        return noneMatchEtags;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public Date getIfModifiedSince() {
        return ifModifiedSince;
    }


    public void setIfMatchEtag(String ifMatchEtag) {
        this.ifMatchEtag = ifMatchEtag;
    }

    public void setIfNoneMatchEtag(String ifNoneMatchEtag) {
        this.ifNoneMatchEtag = ifNoneMatchEtag;
    }


    /**
     * Copies the given entries after clearing, so later changes to the caller's list don't reach
     * this one; null or empty input just leaves the list empty.
     */
    public void setMatchEtags(List<String> matchEtags) {
        this.matchEtags.clear();
        if (matchEtags != null && !matchEtags.isEmpty()) {
            this.matchEtags.addAll(matchEtags);
        }
    }

    public void setIfUnmodifiedSince(Date ifUnmodifiedSince) {
        this.ifUnmodifiedSince = ifUnmodifiedSince;
    }

    public void setMetadata(com.alibaba.sdk.android.oss.model.ObjectMetadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Same copy rules as setMatchEtags, applied to the none-match list.
     */
    public void setNoneMatchEtags(List<String> noneMatchEtags) {
        this.noneMatchEtags.clear();
        if (noneMatchEtags != null && !noneMatchEtags.isEmpty()) {
            this.noneMatchEtags.addAll(noneMatchEtags);
        }
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public void setIfModifiedSince(Date ifModifiedSince) {
        this.ifModifiedSince = ifModifiedSince;
    }

}
