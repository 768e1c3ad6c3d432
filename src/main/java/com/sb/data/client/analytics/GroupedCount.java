package com.sb.data.client.analytics;

/**
 * Pairs a grouping label with a count; PlatformGroupedCounts turns a list of these into a map.
 */
public class GroupedCount {
	private static final long serialVersionUID = 1L;
	private String grouping;
	private int count;

	/**
	 * Despite its name, this stores the grouping label.
	 */
	public void setDate(String grouping) {
		this.grouping = grouping;
	}

	public String getGrouping() {
		return this.grouping;
	}

	public void setCount(final int count) {
		this.count = count;
	}

	public int getCount() {
		return this.count;
	}
}
