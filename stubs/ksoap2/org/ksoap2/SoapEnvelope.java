/*
 * Stand-in for ksoap2's org.ksoap2.SoapEnvelope, which no registry here serves: a SOAP 1.1
 * envelope holding the request object to send and the result read back. Only what the app calls.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
