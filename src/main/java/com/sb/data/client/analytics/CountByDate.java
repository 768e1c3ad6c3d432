package com.sb.data.client.analytics;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * One dated count of a GroupedCountsByDate. Nothing in the app reads its parts.
 */
public class CountByDate implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;
}
