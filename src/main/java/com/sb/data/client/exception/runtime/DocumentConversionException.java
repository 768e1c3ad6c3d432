/*
 * Unchecked exception for a failed document conversion. Implementing both Serializable and GWT's
 * IsSerializable lets it cross Java serialization and GWT RPC. Its constructors mirror those of
 * RuntimeException.
 */
package com.sb.data.client.exception.runtime;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class DocumentConversionException extends RuntimeException implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	public DocumentConversionException() {
		super();
	}


	public DocumentConversionException(String message) {
		super(message);
	}


	public DocumentConversionException(Throwable cause) {
		super(cause);
	}


	public DocumentConversionException(String message, Throwable cause) {
		super(message, cause);
	}

}
