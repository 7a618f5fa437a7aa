/*
 * Replacement for the kSOAP2 client library, which no package registry serves: the envelope that
 * the app fills with a SoapObject and reads the reply's SoapPrimitive from. It writes the request
 * as a SOAP 1.2 document and reads the reply's <Method>Result element.
 */
package org.ksoap2.serialization;

import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.NodeList;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Writes the request's parameters qualified with the method's namespace, as .NET services want. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The reply's result, or null when the reply had none. */
    public Object getResponse() {
        return bodyIn;
    }

    /** The request as a SOAP 1.2 document. */
    public String writeRequest() {
        SoapObject request = (SoapObject) bodyOut;
        String prefix = dotNet ? "n0:" : "";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">")
                .append("<soap12:Body><n0:").append(request.name)
                .append(" xmlns:n0=\"").append(escape(request.namespace)).append("\">");
        for (Map.Entry<String, Object> property : request.properties.entrySet()) {
            xml.append('<').append(prefix).append(property.getKey()).append('>')
                    .append(escape(String.valueOf(property.getValue())))
                    .append("</").append(prefix).append(property.getKey()).append('>');
        }
        return xml.append("</n0:").append(request.name).append("></soap12:Body></soap12:Envelope>")
                .toString();
    }

    /** Reads the reply's <Method>Result element into bodyIn, null when there is none. */
    public void readResponse(InputStream reply) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        NodeList result = factory.newDocumentBuilder().parse(reply)
                .getElementsByTagNameNS("*", ((SoapObject) bodyOut).name + "Result");
        bodyIn = result.getLength() == 0 ? null : new SoapPrimitive(result.item(0).getTextContent());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
