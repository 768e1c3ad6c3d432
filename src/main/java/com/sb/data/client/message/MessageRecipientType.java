/*
 * The four kinds of message recipient that MessageRecipientDisplay assigns from an entity's class.
 */
package com.sb.data.client.message;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum MessageRecipientType implements Serializable, IsSerializable{
	
	USER, EMAIL, GROUP, FAMILY
	
}
