/*
 * Maps names to classes that extend a base type and expose either a public constructor or a public
 * static method with a fixed parameter list. put checks both requirements with reflection before
 * storing the class. createObject looks up the class by name and calls that constructor or static
 * method with the supplied arguments, and the choice depends on whether a method name was given.
 * Failures while creating an object are reported through the caller's StringBuilder and a null
 * result, not by throwing.
 */
package com.bratator.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * ClassRegistry.
 *
 */
public class ClassRegistry
{
    /**
     * RegistrationError.
     *
     */
    public static class RegistrationError extends Exception
    {
        public RegistrationError(final String s)
        { super(s); }
    }

    /**
     * Constructor.
     *
     * @param base
     * @param methodName
     * @param args
     */
    public ClassRegistry (final Class base, final String methodName,
        final Class[] args)
    {
        // A null methodName selects constructor mode; otherwise the named static method serves as
        // the factory. args are the parameter types used both when checking in put and when
        // looking up in createObject.
        base_ = base;
        methodName_ = methodName;
        args_ = args;
        registry_ = new HashMap<String, Class>();
    }

    /**
     * Constructor.
     *
     * @param base
     * @param args
     */
    public ClassRegistry (final Class base, final Class[] args)
    { this (base, null, args); }

    /**
     * @param name
     * @param klass
     * @return
     * @throws RegistrationError
     */
    public Class put(final String name, final Class klass)
        throws RegistrationError
    {
        // Checked first, so a class that is not a subtype of the base is rejected before any
        // reflection lookup.
        if (!base_.isAssignableFrom(klass))
            throw new RegistrationError("class " + base_.getName() +
                " is not assignable from " + klass.getName());
        try
        {
            if (methodName_ == null)
            { // constructor registration
                // getConstructor finds only public constructors and throws NoSuchMethodException
                // when none matches, so the null and public checks are extra guards.
                Constructor ctor = klass.getConstructor(args_);
                if (ctor == null || !Modifier.isPublic(ctor.getModifiers()))
                    throw new NoSuchMethodException();
            }
            else
            { // static method registration
                Method method = klass.getMethod(methodName_, args_);
                // getMethod may also find an inherited or instance method, so static and public
                // are checked explicitly.
                if (method == null || !Modifier.isStatic(method.getModifiers())
                    || !Modifier.isPublic(method.getModifiers()))
                    throw new NoSuchMethodException();
            }
            // Returns the class previously registered under the name, or null; registering the
            // same name again replaces it.
            return registry_.put(name, klass);
        }
        catch (NoSuchMethodException e)
        {
            // Every mismatch is converted into a RegistrationError that names the expected
            // parameter types.
            throw new RegistrationError("class " + klass.getName() +
                " does not have public static" +
                (methodName_ == null ? "constructor" : "method " + methodName_) +
                " that accepts (" + getArgsString() + ")");
        }
        catch (SecurityException e)
        {
            throw new RegistrationError("class " + klass.getName() +
                " cannot be registered due to security constraints");
        }
    }

    /**
     * @param name
     * @param args
     * @return
     */
    public Object createObject(final String name, final Object[] args,
    	StringBuilder errorMessage)
    {
        try
        {
            // An unregistered name gives null here; the following reflective call then throws, and
            // the generic handler below reports it.
            Class klass = registry_.get(name);
            if (methodName_ == null)
            {
                Constructor ctor = klass.getConstructor(args_);
                // args must match args_ in count and type, or newInstance throws and the generic
                // handler reports it.
                return ctor.newInstance(args);
            }
            else
            {
                Method method = klass.getMethod(methodName_, args_);
                // The receiver is null because put only accepted static methods.
                return method.invoke(null, args);
            }
        }
        catch (InvocationTargetException e)
        {
        	// This unwraps the exception thrown by the constructor or factory itself, so its
        	// message reaches the caller rather than the reflection wrapper's.
        	errorMessage.append(e.getTargetException().getMessage());
        	e.getTargetException().printStackTrace();
            return null;
        }
        catch (Exception e)
        {
        	// This covers lookup, access, argument and instantiation failures; the message may be
        	// null, which StringBuilder appends as "null".
        	errorMessage.append(e.getMessage());
        	e.printStackTrace();
            return null;
        }
    }

    /**
     * Joins the fully qualified parameter type names with commas, e.g. {String.class, int.class}
     * gives "java.lang.String,int".
     */
    private String getArgsString()
    {
        StringBuilder buf = new StringBuilder();
        String comma = "";
        for (int i = 0; i < args_.length; i++)
        {
            buf.append(comma);
            buf.append(args_[i].getName());
            comma = ",";
        }
        return buf.toString();
    }

    /**
     * Keys are the names passed to put.
     */
    private Map<String, Class> registry_; // from name to class
    private Class base_;
    private String methodName_;
    private Class[] args_;
}
