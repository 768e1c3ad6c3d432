package com.sb.data.client.user;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 *
 *Contains 3 genders-  Male, Female and Other
 *
 */
public enum GenderEnum implements Serializable, IsSerializable {
	/**
	 * Exactly three constants; a switch on this enum must also handle OTHER.
	 */
	MALE,
	FEMALE,
	OTHER
}
