/*
 * Stand-in for ksoap2's PropertyInfo (ksoap2 is not served by Maven Central): the name and type of
 * one property of a KvmSerializable or SoapObject.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class<?> OBJECT_CLASS = Object.class;
    public static final Class<?> STRING_CLASS = String.class;
    public static final Class<?> INTEGER_CLASS = Integer.class;
    public static final Class<?> LONG_CLASS = Long.class;

    public String name;
    public Object type = OBJECT_CLASS;
    public Object value;
}
