package com.sb.data.client.user;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * ReferralType (Where did a user hear about the application?)
 * Originally implemented in the stats value object but used more broadly.
 */
public enum ReferralTypeEnum implements Serializable, IsSerializable
{
	FRIEND,
	BANNER,
	BLOG,
	FACEBOOK,
	FLYER,
	EMAIL,
	OTHER,
	REFERRAL,			// invited by prior users
	GIFT_CODE,			// for faculty sales
	CID
}
