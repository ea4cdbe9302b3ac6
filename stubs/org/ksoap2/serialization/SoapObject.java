/*
 * Stand-in for ksoap2's SoapObject (ksoap2 is not served by Maven Central), written from the app's
 * calls: a named element in a namespace with ordered, named properties. A reply's text properties
 * are held as Strings, so getProperty(0).toString() is the text.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        // The type stays OBJECT_CLASS here, while ksoap2's addProperty sets it to the value's
        // class when the value is not null.
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.value = value;
        properties.add(info);
        return this;
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public void getPropertyInfo(int index, PropertyInfo info) {
        PropertyInfo p = properties.get(index);
        info.name = p.name;
        info.type = p.type;
        info.value = p.value;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo p : properties) {
            sb.append(p.name).append('=').append(p.value).append("; ");
        }
        return sb.append('}').toString();
    }
}
