/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: writes the request
 * object as a SOAP 1.1 envelope and reads the reply's result element back. Only what the app calls.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Set by the app for its .NET service; the parameters are always written in the method's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /** The first result of the reply, or null when the reply holds none. */
    public Object getResponse() {
        return bodyIn;
    }

    public String toXml() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>")
                .append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
        for (String[] property : request.properties) {
            xml.append('<').append(property[0]).append('>')
                    .append(property[1] == null ? "" : escape(property[1]))
                    .append("</").append(property[0]).append('>');
        }
        return xml.append("</").append(request.name).append("></v:Body></v:Envelope>").toString();
    }

    /** Reads a reply's body: a Fault throws its faultstring, else the result's text is kept. */
    public void parseBody(Element body) throws IOException {
        Element response = firstElement(body);
        if (response == null) {
            throw new IOException("empty SOAP body");
        }
        if ("Fault".equals(response.getLocalName())) {
            Element faultString = firstElement(response);
            while (faultString != null && !"faultstring".equals(faultString.getLocalName())) {
                faultString = nextElement(faultString);
            }
            throw new IOException(faultString != null ? faultString.getTextContent() : "SOAP Fault");
        }
        Element result = firstElement(response);
        bodyIn = result == null ? null : new SoapPrimitive(result.getTextContent());
    }

    private static Element firstElement(Node parent) {
        Node node = parent.getFirstChild();
        return node instanceof Element ? (Element) node : node == null ? null : nextElement(node);
    }

    private static Element nextElement(Node node) {
        for (Node next = node.getNextSibling(); next != null; next = next.getNextSibling()) {
            if (next instanceof Element) {
                return (Element) next;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
