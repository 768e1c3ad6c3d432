package com.sb.data.client.share;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

/**
 * The user's linked Twitter account. Nothing in the app reads its parts.
 */
@LegacyType("com.sb.data.client.share.TwitterUser")
public class TwitterUser implements Serializable, IsSerializable
{
	private static final long serialVersionUID = 1L;
}
