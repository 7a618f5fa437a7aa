/*
 * Replacement for the kSOAP2 client library, which no package registry serves: the SOAP envelope.
 * Holds the request and, after HttpTransportSE.call, the reply.
 */
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.2. */
    public static final int VER12 = 120;

    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }
}
