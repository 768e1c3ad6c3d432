/*
 * Runtime-retained annotation for methods and types that names a value, with an optional detail
 * level (BASIC by default) and hidden and flatten flags.
 */
package com.sb.data.client.webservice;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface WebServiceValue {

    String value();

    WebServiceDetailLevel level() default WebServiceDetailLevel.BASIC;

    boolean hidden() default false;

    boolean flatten() default false;
}
