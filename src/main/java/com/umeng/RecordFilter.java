/*
 * Predicate deciding whether a given refresh layout is accepted.
 */
package com.umeng;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface RecordFilter {
	
	public boolean accept(@NonNull RefreshLayout layout);
}
