/*
 * Stand-in for ksoap2's KvmSerializable (ksoap2 is not served by Maven Central): an object that the
 * SOAP envelope writes as a nested element, one child per property, named by getPropertyInfo.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    @SuppressWarnings("rawtypes")
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
