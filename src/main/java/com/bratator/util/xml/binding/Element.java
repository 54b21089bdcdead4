/*
 * Names the child element that ObjectBuilder matches when building this type through
 * ComplexInitiator.
 */
package com.bratator.util.xml.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Element
{
	String value();
}
