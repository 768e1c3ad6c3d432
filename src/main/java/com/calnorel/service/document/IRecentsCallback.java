/*
 * A callback that receives a list of RecentItem values through a single method.
 */
package com.calnorel.service.document;

import com.sb.data.client.search.RecentItem;

import java.util.List;

public interface IRecentsCallback {
	public void recentsRetrieved(List<RecentItem> recents);
}
