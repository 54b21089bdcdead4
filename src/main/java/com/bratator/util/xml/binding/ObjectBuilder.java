/*
 * Builds a Java object from an XmlElementNode by reflection. It creates the instance through the
 * no-arg constructor, then scans the public methods. Each method annotated @Initiator or
 * @ComplexInitiator is invoked once per value or child element it selects. Parameters that accept
 * a String receive text read through ValueLocation. Other parameter types, and the classes listed
 * in ComplexInitiator, are built recursively from child elements with the same procedure.
 * Exception here means util.Exception, not java.lang.Exception.
 */
package com.bratator.util.xml.binding;

import com.bratator.util.xml.XmlElementNode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;

import util.Exception;

public class ObjectBuilder
{
    /**
     * Class.getMethods returns methods in no fixed order, so the order of initiator calls is not
     * fixed either. A method carrying both annotations is handled as an Initiator only. A
     * util.Exception is rethrown unchanged. Any other exception, such as a missing no-arg
     * constructor or a failed invoke, is wrapped in util.Exception.
     */
    public static <T> T build (XmlElementNode root, Class<T> clazz) throws Exception
    {
        try {
            T instance = clazz.newInstance();
            for (Method method : clazz.getMethods()) {
                if (method.isAnnotationPresent(Initiator.class)) {
                    simpleInitiator (instance, method, root);
                } else if (method.isAnnotationPresent(ComplexInitiator.class)) {
                    complexInitiator (instance, method, root);
                }
            }
            return instance;
        } catch (Exception e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new Exception (e);
        }
    }

    private static <T> void complexInitiator (T instance, Method method, XmlElementNode root)
            throws Exception, IllegalAccessException, InvocationTargetException
    {
        ComplexInitiator complex = method.getAnnotation(ComplexInitiator.class);
        for (Class<?> newClass : complex.value()) {
            if (newClass.isAnnotationPresent(Element.class)) {
                Element element = newClass.getAnnotation(Element.class);
                invokeComplex (instance, method, newClass, element.value(), root);
            }
        }
    }

    private static <T> void simpleInitiator (T instance, Method method, XmlElementNode root)
            throws Exception, IllegalAccessException, InvocationTargetException
    {
        Initiator initiator = method.getAnnotation(Initiator.class);
        Class<?> paramClass = getParameterClass (method);
        // This is true for String, Object or CharSequence parameters, so a setName(Object) method
        // receives text rather than built objects.
        if (paramClass.isAssignableFrom (String.class)) {
            invokeForString (instance, method, initiator, root);
        } else {
            invokeForComplex (instance, method, initiator, root);
        }
    }

    /**
     * Throws for zero or several parameters before the method is ever invoked.
     */
    private static Class<?> getParameterClass (Method method) throws Exception
    {
        Class<?>[] parameterTypes = method.getParameterTypes();
        if (parameterTypes.length != 1) {
            throw new Exception ("There is should be exactly one parameter for initiator method.");
        }
        return parameterTypes[0];
    }

    private static <T> void invokeForComplex (T instance, Method method,
            Initiator initiator, XmlElementNode root)
            throws Exception, IllegalAccessException, InvocationTargetException
    {
        invokeComplex (instance, method, getParameterClass (method), initiator.name(), root);
    }

    /**
     * With no matching children, the method is never called. Each child is built through build, so
     * nested types follow the same annotation rules.
     */
    private static <T> void invokeComplex (T instance, Method method,
            Class<?> newClass, String name, XmlElementNode root)
            throws Exception, IllegalAccessException, InvocationTargetException
    {
        for (Iterator<XmlElementNode> it = root.findChildrenByName (name); it.hasNext();) {
            XmlElementNode child = it.next();
            Object object = ObjectBuilder.build (child, newClass);
            method.invoke (instance, object);
        }
    }

    /**
     * The method is called once per collected value. For example, ELEMENT with three matching
     * children gives three calls.
     */
    private static <T> void invokeForString (T instance, Method method, Initiator initiator, XmlElementNode root)
            throws IllegalAccessException, InvocationTargetException
    {
        Collection<String> values = initiator.readFrom().read (root, initiator.name());
        for (String value : values) {
            method.invoke (instance, value);
        }
    }
}
