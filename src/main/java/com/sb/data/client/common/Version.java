package com.sb.data.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * A dotted version number such as 5.61 or 5.61.2.
 */
public class Version implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	private int[] parts;

	public Version(int... parts) {
		this.parts = parts;
	}

	/**
	 * The parts joined with dots, e.g. "5.61.2".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append('.');
			}
			sb.append(parts[i]);
		}
		return sb.toString();
	}
}
