/*
 * Declares the request view used by HTTP handlers: method, path and URI, query and form
 * parameters, cookies, headers, content negotiation, body and multipart parts, connection
 * endpoints, sessions and attributes. It extends AndServer's HttpRequest and repeats its accessors
 * with nullability annotations that mark which lookups may return null.
 */
package com.umeng;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yanzhenjie.andserver.http.HttpContext;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.cookie.Cookie;
import com.yanzhenjie.andserver.http.multipart.MultipartFile;
import com.yanzhenjie.andserver.http.session.Session;
import com.yanzhenjie.andserver.util.MultiValueMap;
import com.yanzhenjie.andserver.http.RequestBody;
import com.yanzhenjie.andserver.util.MediaType;

import java.util.List;
import java.util.Locale;

public interface HttpRequestContext extends HttpRequest {
   /**
    * As an interface field it is implicitly public static final, so it can be read without an
    * instance.
    */
   String SESSION_COOKIE_NAME = "ASESSIONID";

   @NonNull
   HttpMethod getMethod();

   @NonNull
   String getPath();

   @NonNull
   String getURI();

   @NonNull
   List<String> getParameterNames();

   /**
    * Marked non-null, so a missing name is expected to give an empty list; getParameter below is
    * the nullable single-value form.
    */
   @NonNull
   List<String> getParameterValues(@NonNull String name);

   @Nullable
   String getParameter(@NonNull String name);

   @NonNull
   List<String> getFormValues(@NonNull String name);

   @NonNull
   MultiValueMap<String, String> getParameterMap();

   @Nullable
   String getQueryParameter(@NonNull String name);

   @NonNull
   MultiValueMap<String, String> getQueryParams();

   @Nullable
   String getQueryString();

   @NonNull
   List<Cookie> getCookies();

   @Nullable
   Cookie getCookie(@NonNull String name);

   @NonNull
   List<String> getHeaderNames();

   @Nullable
   String getHeader(@NonNull String name);

   @NonNull
   List<String> getHeaders(@NonNull String name);

   boolean isCommitted();

   @Nullable
   MediaType getAccept();

   @NonNull
   List<MediaType> getAcceptTypes();

   @NonNull
   List<Locale> getLocales();

   @NonNull
   Locale getPreferredLocale();

   long getContentLength();

   @Nullable
   MediaType getContentType();

   @Nullable
   RequestBody getRequestBody();

   @Nullable
   MultipartFile getPart(@NonNull String name);

   String getLocalName();

   String getLocalAddr();

   int getLocalPort();

   String getRemoteHost();

   String getRemoteAddr();

   int getRemotePort();

   @Nullable
   Session getSession();

   /**
    * Unlike the nullable getSession, this one must always return a session.
    */
   @NonNull
   Session getOrCreateSession();

   /**
    * Primitive return types cannot signal a missing header with null, so how an absent header is
    * reported depends on the implementation.
    */
   int getIntHeader(@NonNull String name);

   long getDateHeader(@NonNull String name);

   HttpContext getContext();

   @Nullable
   String getAttributeValue(String name);

   @NonNull
   List<String> getAttributeNames();
}
