/*
 * Typed EntityKey for carrier records, built from an int id.
 */
package com.sb.data.client.message.reminders;

import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

@LegacyType("com.sb.data.client.message.reminders.CarrierKey")
public class CarrierKey extends EntityKey
{
	private static final long	serialVersionUID	= 1L;

	public CarrierKey()
	{
	}

	/**
	 * Boxes the primitive id, because the EntityKey constructor takes an Integer.
	 */
	public CarrierKey(int id)
	{
		super(Integer.valueOf(id));
	}

}
