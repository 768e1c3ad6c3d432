package com.sb.data.client;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.job.JobArtifact;

import java.io.Serializable;

/**
 * Identifies an entity by its integer id. The id may be null, and isNull treats that the same as
 * having no key.
 */
public class EntityKey implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	private Integer				id;

	public EntityKey() {
	}

	public EntityKey(Integer id) {
		this.id = id;
	}

	@JsonProperty
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the id is hashed, so keys of different kinds with the same id collide but are not
		// equal. For example, id 5 gives 31 + 5 = 36, and a null id gives 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}

		EntityKey otherKey = null;

		if (obj instanceof EntityKey) {
			otherKey = (EntityKey) obj;
		}
		else if (obj instanceof Entity) {
			// Comparing a key with an Entity uses that entity's key. An entity with no key falls
			// through to false.
			otherKey = ((Entity) obj).getEntityKey();
		}

		if (otherKey != null) {

			if (id == null) {
				if (otherKey.id != null) {
					return false;
				}
			}
			else if (!id.equals(otherKey.id)) {
				return false;
			}

			// lowest subclass below EntityKey or JobArtifact must match
			if (this.getLowestSubclass(getClass()) != this.getLowestSubclass(otherKey.getClass())) {
				return false;
			}

			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Find lowest subclass of passed class, below EntityKey or JobArtifact
	 */
	private Class<?> getLowestSubclass(Class<?> clazz) {
		// The walk stops at the class directly below EntityKey or JobArtifact. For C extends B
		// extends EntityKey, the result is B. EntityKey itself maps to itself.
		if (clazz != EntityKey.class && clazz != JobArtifact.class) {
			Class<?> superclass = clazz.getSuperclass();

			if (superclass == null || superclass == EntityKey.class || superclass == JobArtifact.class) {
				return clazz;
			}
			return getLowestSubclass(superclass);
		}

		return clazz;
	}

	@Override
	public String toString() {
		return ((null != id) ? id.toString() : "[no id]");
	}

	public static boolean isNotNull(EntityKey key) {
		return !isNull(key);
	}

	public static boolean isNull(EntityKey key) {
		// A key with a null id counts as null.
		return (null == key) || (key.getId() == null);
	}

	/**
	 * Target of {@link EntityKeyMixin}; not meant to be called directly.
	 */
	private Integer value() {
		// The mix-in matches this method by name and signature, so renaming it or changing its
		// signature stops keys serializing as bare ids.
		return id;
	}

	/**
	 * Jackson mix-in that serializes a key as its bare id.
	 * 
	 * Use the following:
	 * 
	 * <pre>
	 * <code>
	ObjectMapper mapper = new ObjectMapper();
	mapper.addMixIn(EntityKey.class, EntityKey.EntityKeyMixin.class);
	 * </code>
	 * </pre>
	 */
	public interface EntityKeyMixin {

		@JsonValue
		Integer value();
	}
}
