/*
 * Splits URL paths into segments, where a segment holding "{" is a variable, and matches a request
 * path against a route path segment by segment. parsePath feeds both pathMatches and addRoute;
 * joinSegments turns a segment list back into a path. Routes added to an instance are kept in
 * order in a mutable list.
 */
package com.umeng;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PathMatcher implements com.yanzhenjie.andserver.util.Patterns {
	
	/**
	 * One path part; a name containing "{" marks it as variable.
	 */
	public static class PathSegment {
		
		private final String name;
		
		private final boolean variable;

		public PathSegment(String name, boolean variable) {
			this.name = name;
			this.variable = variable;
		}

		public String getName() {
			return name;
		}

		public boolean isVariable() {
			return variable;
		}
		
		/**
		 * Equality looks at names only, so a variable and a literal with the same name are equal.
		 */
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof PathSegment)) {
				return false;
			}
			PathSegment item = (PathSegment) obj;
			return this.name.equals(item.name);
		}
		
		@Override
		public String toString() {
			return name;
		}
	}
	
	/**
	 * Holds the parsed segments of one added route.
	 */
	public static class RouteEntry {
		
		private List<PathSegment> segments;

		public List<PathSegment> getSegments() {
			return segments;
		}

		public void setSegments(List<PathSegment> segments) {
			this.segments = segments;
		}
	}
	
	/**
	 * Leading and trailing slashes are removed before splitting: "/user/{id}/" gives [user, {id}].
	 * An empty path gives an empty list, but "/" becomes "" and splits to one segment with an
	 * empty name; "a//b" gives an empty middle segment. The list returned cannot be modified.
	 */
	@NonNull
	public static List<PathSegment> parsePath(@NonNull String path) {
		List<PathSegment> segments = new LinkedList<>();
		if (!TextUtils.isEmpty(path)) {
			while (path.startsWith("/")) {
				path = path.substring(1);
			}
			while (path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			String[] items = path.split("/");
			for (String item : items) {
				segments.add(new PathSegment(item, item.contains("{")));
			}
		}
		return Collections.unmodifiableList(segments);
	}
	
	/**
	 * An empty list gives "/"; otherwise each name is prefixed with "/", so [user, {id}] gives
	 * "/user/{id}".
	 */
	@NonNull
	public static String joinSegments(@NonNull List<PathSegment> segments) {
		StringBuilder builder = new StringBuilder("");
		if (segments.isEmpty()) {
			builder.append("/");
		}
		for (PathSegment segment : segments) {
			builder.append("/").append(segment.getName());
		}
		return builder.toString();
	}
	
	/**
	 * Identical strings match at once; else both paths are parsed, counts must agree, and each
	 * route segment must equal the request segment or be a variable. "/user/{id}" matches
	 * "/user/42", not "/user/42/x". "/user/" matches "user" since slashes are stripped.
	 */
	public static boolean pathMatches(@NonNull String routePath, @NonNull String requestPath) {
		// 快速判断并非变量的路径
		if (routePath.equals(requestPath)) {
			return true;
		}
		List<PathSegment> routeSegments = parsePath(routePath);
		List<PathSegment> requestSegments = parsePath(requestPath);
		// 判断路径片段总长度
		if (routeSegments.size() != requestSegments.size()) {
			return false;
		}
		// 逐个判断片段
		boolean matched = true;
		for (int i = 0; i < routeSegments.size(); i++) {
			PathSegment routeSegment = routeSegments.get(i);
			PathSegment requestSegment = requestSegments.get(i);
			// 路由片段是变量或者与路由片段相同
			if (!routeSegment.equals(requestSegment) && !routeSegment.isVariable()) {
				matched = false;
				break;
			}
		}
		return matched;
	}
	
	/**
	 * Routes in the order they were added.
	 */
	private List<RouteEntry> routes;
	
	public PathMatcher() {
		this.routes = new LinkedList<>();
	}
	
	/**
	 * Parses the path once and appends it; duplicates are kept.
	 */
	public void addRoute(@NonNull String routePath) {
		RouteEntry entry = new RouteEntry();
		entry.setSegments(parsePath(routePath));
		this.routes.add(entry);
	}
	
	/**
	 * Returns the live list, so changes through it alter this matcher's routes.
	 */
	@NonNull
	public List<RouteEntry> getRoutes() {
		return this.routes;
	}
}
