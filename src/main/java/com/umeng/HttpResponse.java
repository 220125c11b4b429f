/*
 * Response contract for the embedded HTTP server. It covers the status code, headers set or added
 * by name as text, dates or integers, the body and cookies, and it takes status and header names
 * from the two parent interfaces.
 */
package com.umeng;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yanzhenjie.andserver.http.HttpHeaders;
import com.yanzhenjie.andserver.http.StatusCode;
import com.yanzhenjie.andserver.http.cookie.Cookie;

import java.util.List;

public interface HttpResponse extends StatusCode, HttpHeaders {
	void setStatusCode(int code);

	void setDateHeader(@NonNull String name, long date);

	void addHeader(@NonNull String name, @NonNull String value);

	boolean containsHeader(@NonNull String name);

	/**
	 * Returns null when no header with this name is present.
	 */
	@Nullable
	String getHeader(@NonNull String name);

	@NonNull
	List<String> getHeaderNames();

	@NonNull
	List<String> getHeaders(@NonNull String name);

	int getStatus();

	void addDateHeader(@NonNull String name, long date);

	void setBody(com.yanzhenjie.andserver.http.ResponseBody body);

	void removeHeader(@NonNull String name);

	void setIntHeader(@NonNull String name, int value);

	void setHeader(@NonNull String name, @NonNull String value);

	void addIntHeader(@NonNull String name, int value);

	void addCookie(@NonNull Cookie cookie);
}
