package com.sb.data.client.share;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

/**
 * The user's linked Facebook account. Nothing in the app reads its parts; a non-null one means the account is linked.
 */
@LegacyType("com.sb.data.client.share.FacebookUser")
public class FacebookUser implements Serializable, IsSerializable
{
	private static final long serialVersionUID = 1L;
}
