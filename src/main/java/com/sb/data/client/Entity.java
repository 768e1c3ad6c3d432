/*
 * Base class whose identity rests wholly on the key that subclasses return from getEntityKey, so
 * equals and hashCode follow the key rather than any other field.
 */
package com.sb.data.client;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public abstract class Entity implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	@Override
	public int hashCode() {
		// Hashes only the key's id, so the result matches EntityKey.hashCode; for id 5 it is 31 *
		// 1 + 5 = 36. Keyless entities all hash to 0, and a key with a null id gives 31.
		EntityKey key = getEntityKey();
		if (key != null) {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((key.getId() == null) ? 0 : key.getId().hashCode());

			return result;
		}

		return 0;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (obj instanceof Entity) {
			Entity entity = (Entity) obj;
			// If either side has no key, the two are unequal unless they are the same reference.
			if ((getEntityKey() == null) || entity.getEntityKey() == null) {
				return false;
			}
			else {
				return getEntityKey().equals(((Entity) obj).getEntityKey());
			}
		}
		else if (obj instanceof EntityKey) {
			// An entity also equals a bare EntityKey with the same id and key subclass.
			return getEntityKey() != null && getEntityKey().equals((EntityKey) obj);
		}

		return false;
	}

	public abstract EntityKey getEntityKey();
}
