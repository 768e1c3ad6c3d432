package com.sb.data.client.share;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

/**
 * An Evernote notebook linked to a folder. Nothing in the app reads its parts.
 */
@LegacyType("com.sb.data.client.share.EvernoteNotebook")
public class EvernoteNotebook implements Serializable, IsSerializable
{
	private static final long serialVersionUID = 1L;
}
