package com.umeng;

import android.net.Uri;

import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;

import java.io.File;

/**
 * Adds a record directory and an on/off switch for resumable-upload records to the base request.
 */
public class UploadRequest extends MultipartUploadRequest {

    private String recordDirectory;
    /**
     * Boxed and defaulting to true. setRecordEnabled accepts null, so getRecordEnabled may return
     * null.
     */
    private Boolean recordEnabled = true;

    /**
     * Upload file to oss
     * @param bucketName OSS bucket name
     * @param objectKey OSS object key
     * @param filePath local file path
     */
    public UploadRequest(String bucketName, String objectKey, String filePath) {
        // Every overload delegates to one of the two five-argument constructors, so the directory
        // check always runs at construction.
        this(bucketName, objectKey, filePath, null, null);
    }

    /**
     * Upload file to oss
     * @param bucketName OSS bucket name
     * @param objectKey OSS object key
     * @param filePath local file path
     * @param recordDirectory record file directory
     */
    public UploadRequest(String bucketName, String objectKey, String filePath, String recordDirectory) {
        this(bucketName, objectKey, filePath, null, recordDirectory);
    }

    /**
     * Upload file to oss
     * @param bucketName OSS bucket name
     * @param objectKey OSS object key
     * @param filePath local file path
     * @param metadata the metadata of current object
     */
    public UploadRequest(String bucketName, String objectKey, String filePath, ObjectMetadata metadata) {
        this(bucketName, objectKey, filePath, metadata, null);
    }

    /**
     * Upload file to oss
     * @param bucketName OSS bucket name
     * @param objectKey OSS object key
     * @param filePath local file path
     * @param metadata the metadata of current object
     * @param recordDirectory record file directory
     */
    public UploadRequest(String bucketName, String objectKey, String filePath, ObjectMetadata metadata, String recordDirectory) {
        // The base fields are set first. The directory check after it can still throw and abort
        // construction.
        super(bucketName, objectKey, filePath, metadata);
        setRecordDirectory(recordDirectory);
    }

    /**
     * Upload file to oss
     * @param bucketName OSS bucket name
     * @param objectKey OSS object key
     * @param uri the uri of content to upload
     */
    public UploadRequest(String bucketName, String objectKey, Uri uri) {
        this(bucketName, objectKey, uri, null, null);
    }

    /**
     * Upload file to oss
     * @param bucketName OSS bucket name
     * @param objectKey OSS object key
     * @param uri the uri of content to upload
     * @param recordDirectory record file directory
     */
    public UploadRequest(String bucketName, String objectKey, Uri uri, String recordDirectory) {
        this(bucketName, objectKey, uri, null, recordDirectory);
    }

    /**
     * Upload file to oss
     * @param bucketName OSS bucket name
     * @param objectKey OSS object key
     * @param uri the uri of content to upload
     * @param metadata the metadata of current object
     */
    public UploadRequest(String bucketName, String objectKey, Uri uri, ObjectMetadata metadata) {
        this(bucketName, objectKey, uri, metadata, null);
    }

    /**
     * Upload file to oss
     * @param bucketName OSS bucket name
     * @param objectKey OSS object key
     * @param uri the uri of content to upload
     * @param metadata the metadata of current object
     * @param recordDirectory record file directory
     */
    public UploadRequest(String bucketName, String objectKey, Uri uri, ObjectMetadata metadata, String recordDirectory) {
        // Same order as the file-path constructor: base fields first, then the directory check,
        // which may throw.
        super(bucketName, objectKey, uri, metadata);
        setRecordDirectory(recordDirectory);
    }

    /**
     * 断点上传记录可用开关，默认True
     * @param recordEnabled
     */
    public void setRecordEnabled(Boolean recordEnabled) {
        this.recordEnabled = recordEnabled;
    }

    /**
     * 指定断点上传记录目录
     * @param recordDirectory 如果不为空，则必须是已存在的目录，而非文件。
     *
     */
    public void setRecordDirectory(String recordDirectory) {

        // The existence check runs only when OSSUtils.isEmptyString returns false for the path. Otherwise the value
        // is stored unchecked.
        if(!OSSUtils.isEmptyString(recordDirectory)) {
            File recordDirectoryFile = new File(recordDirectory);
            // A missing path, or one naming a file, throws IllegalArgumentException. In that case
            // the field keeps its previous value.
            if (!recordDirectoryFile.exists() || !recordDirectoryFile.isDirectory()) {
                throw new IllegalArgumentException("Record directory must exist, and it should be a directory!");
            }
        }
        // 使用新的路径
        this.recordDirectory = recordDirectory;


    }

    /**
     * Get record enabled flag
     * @return boolean, see {@link #setRecordEnabled(Boolean)}
     */
    public Boolean getRecordEnabled() {
        return recordEnabled;
    }

    /**
     * Get record file directory
     * @return Record file directory
     */
    public String getRecordDirectory() {
        return recordDirectory;
    }
}
