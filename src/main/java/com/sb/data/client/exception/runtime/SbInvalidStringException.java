/*
 * Unchecked string-rejection exception, separate from InvalidStringException, so each must be
 * caught on its own. It is Serializable and IsSerializable for Java and GWT RPC transport.
 */
package com.sb.data.client.exception.runtime;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class SbInvalidStringException extends RuntimeException implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	public SbInvalidStringException() {
		super();
	}


	public SbInvalidStringException(String message) {
		super(message);
	}


	public SbInvalidStringException(Throwable cause) {
		super(cause);
	}


	public SbInvalidStringException(String message, Throwable cause) {
		super(message, cause);
	}

}
