package com.umeng;

import androidx.annotation.NonNull;

public interface RecordFilter {
	
	public boolean accept(@NonNull RefreshLayout layout);
}
