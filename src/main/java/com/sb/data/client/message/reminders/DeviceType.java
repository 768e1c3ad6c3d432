package com.sb.data.client.message.reminders;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Device platforms: iOS, Android, or anything else.
 */
public enum DeviceType implements Serializable, IsSerializable
{
	IOS,
	ANDROID,
	OTHER
}
