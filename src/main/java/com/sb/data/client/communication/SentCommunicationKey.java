/*
 * Identifies a sent communication by its integer ID, boxed and passed to the EntityKey base.
 */
package com.sb.data.client.communication;

import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

@LegacyType("com.sb.data.client.communication.SentCommunicationKey")
public class SentCommunicationKey extends EntityKey
{
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves the key value unset; GWT RPC needs a no-argument constructor.
	 */
	public SentCommunicationKey() {}

	public SentCommunicationKey(int communicationID)
	{
		super(Integer.valueOf(communicationID));
	}

}
