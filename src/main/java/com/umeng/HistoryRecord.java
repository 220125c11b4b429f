/*
 * A plain record of a label, a creation date, a count and a duration in milliseconds, read and
 * written through getters and setters.
 */
package com.umeng;

import java.util.Date;

public class HistoryRecord {

	private String label;

	private Date createdAt;

	private int count;

	private long durationMillis;

	public String getLabel() {
		return label;
	}
	
	public Date getCreatedAt() {
		return createdAt;
	}

	public int getCount() {
		return count;
	}

	public long getDurationMillis() {
		return durationMillis;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setDurationMillis(long durationMillis) {
		this.durationMillis = durationMillis;
	}

}
