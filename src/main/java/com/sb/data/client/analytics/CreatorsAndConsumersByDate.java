package com.sb.data.client.analytics;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds the number of creators and the number of consumers for one date, and can be sent through
 * Java serialization or GWT RPC.
 */
public class CreatorsAndConsumersByDate implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;
	private Date date;
	private int creators;
	private int consumers;

	public void setDate(final Date date) {
		this.date = date;
	}

	public Date getDate() {
		return this.date;
	}

	public void setCreators(final int creators) {
		this.creators = creators;
	}

	public int getCreators() {
		return this.creators;
	}

	public void setConsumers(final int consumers) {
		this.consumers = consumers;
	}

	public int getConsumers() {
		return this.consumers;
	}
}
