/*
 * Unchecked exception for a user activity that is recorded twice. Serializable and GWT's
 * IsSerializable let it pass through both Java serialization and GWT RPC. Its constructors mirror
 * those of RuntimeException.
 */
package com.sb.data.client.exception.runtime;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class DuplicateUserActivityException extends RuntimeException implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	public DuplicateUserActivityException() {
		super();
	}


	public DuplicateUserActivityException(String message) {
		super(message);
	}


	public DuplicateUserActivityException(Throwable cause) {
		super(cause);
	}


	public DuplicateUserActivityException(String message, Throwable cause) {
		super(message, cause);
	}

}
