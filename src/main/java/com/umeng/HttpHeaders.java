/*
 * Collects standard HTTP header names as string constants so callers share one spelling; interface
 * fields are implicitly public static final.
 */
package com.umeng;

public interface HttpHeaders {
   String CONTENT_MD5 = "Content-MD5";
   String CONTENT_ENCODING = "Content-Encoding";
   String CONTENT_LENGTH = "Content-Length";
   String CONTENT_TYPE = "Content-Type";
   String HOST = "Host";
   String ETAG = "ETag";
   String LAST_MODIFIED = "Last-Modified";
   String CACHE_CONTROL = "Cache-Control";
   String EXPIRES = "Expires";
   String CONTENT_DISPOSITION = "Content-Disposition";
   String DATE = "Date";
   String AUTHORIZATION = "Authorization";
   String RANGE = "Range";
   String USER_AGENT = "User-Agent";
   String LOCATION = "Location";
}
