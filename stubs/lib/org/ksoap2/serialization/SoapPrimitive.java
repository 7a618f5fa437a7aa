/*
 * Replacement for the kSOAP2 client library, which no package registry serves: a reply's text value.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
