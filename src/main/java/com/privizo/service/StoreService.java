/*
 * Contract for a blocking object store addressed by bucket and key, offering whole-object writes,
 * appended writes, and whole or ranged reads; OssStoreService implements it.
 */
package com.privizo.service;

import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.ClientException;

import java.io.File;

/**
 * 数据存储
 */
public interface StoreService {


    /**
     * 一次性上传字节流
     */
    boolean putBytes(final String bucket, final String object, final byte[] data);


    /**
     * Writes data at byte offset position of a new or existing object.
     */
    boolean appendBytes(String bucket, String object, int position, byte[] data);

    /**
     * 上传文件
     */
    boolean putFile(String bucket, String object, File file);

    /**
     * 字节流下载
     */
    byte[] getBytes(String bucket, String object, int begin, int end);

    /**
     * 下载文件
     */
    public long downloadFile(final String bucket, final String object, final File file) throws ClientException, ServiceException;


}
