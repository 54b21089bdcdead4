/*
 * Marks a one-parameter method that ObjectBuilder calls once per value read from readFrom at name,
 * or once per child it builds.
 */
package com.bratator.util.xml.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Initiator
{
	ValueLocation readFrom() default ValueLocation.ELEMENT;

	String name() default "";
}
