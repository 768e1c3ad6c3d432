/*
 * Unchecked exception for a rejected array. Because it is both Serializable and IsSerializable, it
 * can be sent through Java serialization or GWT RPC. Its constructors match those of
 * RuntimeException.
 */
package com.sb.data.client.exception.runtime;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class InvalidArrayException extends RuntimeException implements Serializable, IsSerializable  {

	private static final long serialVersionUID = 1L;

	public InvalidArrayException() {
		super();
	}

	
	public InvalidArrayException(String message) {
		super(message);
	}

	
	public InvalidArrayException(Throwable cause) {
		super(cause);
	}

	
	public InvalidArrayException(String message, Throwable cause) {
		super(message, cause);
	}

}
