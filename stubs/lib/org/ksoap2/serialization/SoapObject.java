/*
 * Replacement for the kSOAP2 client library, which no package registry serves: a SOAP method call,
 * its namespace, name and named parameters in the order they were added.
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {

    final String namespace;
    final String name;
    final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.put(name, value);
        return this;
    }
}
