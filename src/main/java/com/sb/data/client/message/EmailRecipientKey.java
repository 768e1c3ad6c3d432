/*
 * Key that identifies an email recipient entity by an integer id, stored through the EntityKey
 * superclass.
 */
package com.sb.data.client.message;

import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

/**
 * {@link EntityKey} implementation for {@link EmailRecipientDisplay}
 * 
 */
@LegacyType("com.sb.data.client.message.EmailRecipientKey")
public class EmailRecipientKey extends EntityKey {
	
	private static final long serialVersionUID = 1L;
	
	public EmailRecipientKey(){}
	
	public EmailRecipientKey(final int id){
		super(id);
	}

}
