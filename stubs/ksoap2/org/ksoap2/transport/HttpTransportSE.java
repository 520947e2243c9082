/*
 * Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: POSTs the envelope to the service
 * URL with its SOAPAction and reads the reply into the envelope. An HTTP error or a SOAP Fault
 * throws an IOException carrying its message. Only what the app calls.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapSerializationEnvelope soapEnvelope = (SoapSerializationEnvelope) envelope;
        byte[] request = soapEnvelope.toXml().getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        connection.setFixedLengthStreamingMode(request.length);
        try {
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            Document reply = null;
            if (in != null) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setNamespaceAware(true);
                    reply = factory.newDocumentBuilder().parse(in);
                } catch (Exception e) {
                    if (status < 400) {
                        throw new IOException("invalid SOAP reply: " + e.getMessage());
                    }
                } finally {
                    in.close();
                }
            }
            NodeList body = reply == null ? null : reply.getElementsByTagNameNS(SoapEnvelope.ENV, "Body");
            if (body == null || body.getLength() == 0) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            soapEnvelope.parseBody((org.w3c.dom.Element) body.item(0));
        } finally {
            connection.disconnect();
        }
    }
}
