/*
 * Runtime annotation that gives a type a string type name; it is itself annotated to use
 * LegacyTypeResolver for Jackson type ids.
 */
package com.sb.data.client.common;

import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target ({ ElementType.TYPE })
@Retention (RetentionPolicy.RUNTIME)
@JsonTypeIdResolver (LegacyTypeResolver.class)
public @interface LegacyType {
	String value();
	
}
