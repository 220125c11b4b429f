/*
 * Mutable settings for the network client: concurrency, timeouts, chunk size, endpoint, region,
 * bucket, port, retry count, and switches for HTTPS, DNS caching, custom domains and CRC checks.
 * create returns an instance with the declared defaults. Each setter stores its value without
 * checks, except the custom-domain exclude list, which is validated and normalized.
 */
package com.umeng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkClientConfig {

    private static final int PROTOCOL_VERSION = 2;

    /** 网络请求最大并发数量 */
    private int maxConcurrency = 5;

    /** 连接超时，默认 60 秒 */
    private int connectTimeout = 60 * 1000;

    /** Socket 超时，默认 60 秒 */
    private int socketTimeout = 60 * 1000;

    /* 分片大小，默认 5MB */
    private long chunkSize = 1024 * 1024 * 5;

    /**
     * Endpoint text is stored as given; it stays null until setEndpoint runs, since create does
     * not set it.
     */
    private String endpoint;

    /** 所在地域 */
    private String region;

    /** 空间名 */
    private String bucket;

    /** 端口 */
    private int port;

    /** 最大重试次数，默认 2 次 */
    private int maxRetries = 2;

    /**
     * cname 排除列表
     */
    private List<String> cnameExcludeList = new ArrayList<>();

    /**
     * 是否使用 HTTPS, 默认使用
     */
    private boolean httpsEnabled = true;



    /**
     * 使用DNS缓存，默认不使用
     */
    private boolean dnsCacheEnabled = false;

    /**
     * 是否开启自定义域名访问(cname)
     */
    private boolean cnameEnabled = false;

    /**
     * 是否开启 CRC 数据校验
     */
    private boolean crcEnabled = false;

    /**
     * The port field starts at 0, so a port that was never set reads back as 0.
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * 设置连接超时时间，单位毫秒
     */
    public void setConnectTimeout(int connectTimeout) {
        // Value in milliseconds; the default is 60 * 1000 = 60,000, and no minimum or sign check
        // is applied.
        this.connectTimeout = connectTimeout;
    }

    /**
     * 设置 region 所在地域的 ID
     *
     * @param region
     *            所在地域的 ID。
     */
    public void setRegion(String region) {
        this.region = region;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public List<String> getCnameExcludeList() {
        // Returns a read-only view of the live list, so a later setCnameExcludeList call shows
        // through it.
        return Collections.unmodifiableList(cnameExcludeList);
    }

    public String getRegion() {
        return region;
    }

    public String getBucket() {
        return bucket;
    }

    public int getMaxConcurrency() {
        return maxConcurrency;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    /**
     * Default is 1024 * 1024 * 5 = 5,242,880 bytes.
     */
    public long getChunkSize() {
        return chunkSize;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public int getPort() {
        return port;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public boolean isCnameEnabled() {
        return cnameEnabled;
    }

    public boolean isDnsCacheEnabled() {
        return dnsCacheEnabled;
    }

    public boolean isHttpsEnabled() {
        return httpsEnabled;
    }

    public boolean isCrcEnabled() {
        return crcEnabled;
    }

    public void setCnameEnabled(boolean cnameEnabled) {
        this.cnameEnabled = cnameEnabled;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setCnameExcludeList(List<String> cnameExcludeList) {
        // The argument is checked before the list is cleared, so a null or empty argument throws
        // and leaves the previous list untouched.
        if (cnameExcludeList == null || cnameExcludeList.size() == 0) {
            throw new IllegalArgumentException("cname exclude list should not be null.");
        }

        this.cnameExcludeList.clear();
        for (String cname : cnameExcludeList) {
            if (cname.contains("://")) {
                this.cnameExcludeList.add(cname.substring(cname.indexOf("://") + 3));
            } else {
                this.cnameExcludeList.add(cname);
            }
        }
    }

    public void setDnsCacheEnabled(boolean dnsCacheEnabled) {
        this.dnsCacheEnabled = dnsCacheEnabled;
    }

    public void setHttpsEnabled(boolean isHttpsEnabled) {
        this.httpsEnabled = isHttpsEnabled;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setMaxConcurrency(int maxConcurrency) {
        this.maxConcurrency = maxConcurrency;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setChunkSize(long chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setCrcEnabled(boolean crcEnabled) {
        this.crcEnabled = crcEnabled;
    }

    /**
     * Same as the constructor; fields keep their declared defaults: 5 concurrent requests, 2
     * retries, HTTPS on, and DNS cache, custom domains and CRC off.
     */
    public static NetworkClientConfig create(){
        NetworkClientConfig config = new NetworkClientConfig();
        return config;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
}
