package com.sb.data.client.common;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase;

import java.io.IOException;

/**
 * Type ids of {@link LegacyType} classes: a class writes the value of its LegacyType annotation
 * (its qualified name when it has none), and an id is read back as the class of that name.
 */
public class LegacyTypeResolver extends TypeIdResolverBase {

	private JavaType baseType;

	@Override
	public void init(JavaType baseType) {
		this.baseType = baseType;
	}

	@Override
	public String idFromValue(Object value) {
		return idFromValueAndType(value, value.getClass());
	}

	@Override
	public String idFromValueAndType(Object value, Class<?> suggestedType) {
		if (suggestedType == null) {
			suggestedType = value.getClass();
		}
		LegacyType legacyType = suggestedType.getAnnotation(LegacyType.class);
		return legacyType != null ? legacyType.value() : suggestedType.getName();
	}

	/**
	 * The id names the class. With a known base type the class must be that type or a subtype of
	 * it.
	 */
	@Override
	public JavaType typeFromId(DatabindContext context, String id) throws IOException {
		if (baseType != null) {
			return context.resolveSubType(baseType, id);
		}
		try {
			return context.getTypeFactory().constructType(context.getTypeFactory().findClass(id));
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Unknown type id: " + id, e);
		}
	}

	@Override
	public JsonTypeInfo.Id getMechanism() {
		return JsonTypeInfo.Id.CUSTOM;
	}
}
