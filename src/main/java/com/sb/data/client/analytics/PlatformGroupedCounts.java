package com.sb.data.client.analytics;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a platform name with a list of GroupedCount entries. The static helper flattens that list
 * into a map from grouping label to count.
 */
public class PlatformGroupedCounts  implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	private String platform;
	private List<GroupedCount> groupedCounts;
	
	public void setGroupedCounts(List<GroupedCount> groupedCounts) {
		this.groupedCounts = groupedCounts;
	}
	
	public List<GroupedCount> getGroupedCounts() {
		return this.groupedCounts;
	}
	
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	
	public String getPlatform() {
		return this.platform;
	}
	
	/**
	 * The list must be set first, because looping over a null list throws NullPointerException. If
	 * two entries share a grouping label, the later count replaces the earlier one.
	 */
	public static Map<String, Integer> getGroupedCountsMap (PlatformGroupedCounts pgc) {
		Map<String, Integer> groupedCountsMap = new HashMap<String, Integer>();
		for (GroupedCount gc : pgc.getGroupedCounts()) {
			groupedCountsMap.put(gc.getGrouping(), gc.getCount());
		}
		return groupedCountsMap;
	}
}
