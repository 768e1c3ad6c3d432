package com.sb.data.client.user.detail;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

/**
 * A user's postal address (contact or billing address). Nothing in the app reads its parts.
 */
@LegacyType("com.sb.data.client.user.detail.UserAddress")
@WebServiceValue("address")
public class UserAddress implements Serializable, IsSerializable, WebServiceObject {

	private static final long serialVersionUID = 1L;

	public UserAddress() {
	}
}
