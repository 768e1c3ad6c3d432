package com.sb.data.client.analytics;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * Holds a grouping label with its list of CountByDate entries, and can be sent through Java
 * serialization or GWT RPC.
 */
public class GroupedCountsByDate implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;
	private String grouping;
	private List<CountByDate> countsByDate;

	public void setCountsByDate(final List<CountByDate> countsByDate) {
		this.countsByDate = countsByDate;
	}

	public List<CountByDate> getCountsByDate() {
		return this.countsByDate;
	}

	public void setGrouping(final String grouping) {
		this.grouping = grouping;
	}

	public String getGrouping() {
		return this.grouping;
	}
}
