package com.sb.data.client.share;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Specifies a Facebook rest command.
 */
public enum FacebookCommand implements Serializable, IsSerializable
{
	/**
	 * Java serialization writes enum constants by name, so renaming one breaks previously
	 * serialized values.
	 */
	UPDATE_STATUS,
	POST_TO_WALL,
}
