/*
 * Typed entity key for subjects, which passes the int id to EntityKey as a boxed Integer. The
 * no-arg form leaves all setup to EntityKey.
 */
package com.sb.data.client.network.structure;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

@LegacyType("com.sb.data.client.network.structure.SubjectKey")
public class SubjectKey extends EntityKey implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	public SubjectKey() {
		super();
	}

	public SubjectKey(int id) {
		super(Integer.valueOf(id));
	}

}
