/*
 * Replacement for the kSOAP2 client library, which no package registry serves: the HTTP transport.
 * call() POSTs the envelope's request and reads the reply into the envelope; a reply other than
 * HTTP 200 throws. The system property soap.endpoint (say http://localhost:8089) replaces the
 * scheme, host and port of every URL, so that the app reaches a service on this machine; the URL's
 * path is kept. Without it the URL is used as it is written.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
        URL target = new URL(url);
        String endpoint = System.getProperty("soap.endpoint", "");
        if (endpoint.length() > 0) {
            URL local = new URL(endpoint);
            target = new URL(local.getProtocol(), local.getHost(), local.getPort(), target.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type",
                "application/soap+xml; charset=utf-8; action=\"" + soapAction + "\"");
        OutputStream out = connection.getOutputStream();
        out.write(envelope.writeRequest().getBytes(StandardCharsets.UTF_8));
        out.close();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + target);
        }
        InputStream in = connection.getInputStream();
        try {
            envelope.readResponse(in);
        } finally {
            in.close();
        }
    }
}
