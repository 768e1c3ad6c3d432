/*
 * Key type for a user alert, carrying only the integer id handled by EntityKey; UserAlert extends
 * it, so every alert is also its own key.
 */
package com.sb.data.client.user.detail;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

@LegacyType("com.sb.data.client.user.detail.UserAlertKey")
public class UserAlertKey extends EntityKey implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	public UserAlertKey() {}

	public UserAlertKey(final Integer id) {
		super(id);
	}
}
