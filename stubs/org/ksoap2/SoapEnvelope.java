/*
 * Stand-in for ksoap2's SoapEnvelope (ksoap2 is not served by Maven Central), written from the
 * app's calls: the SOAP version constant and the outgoing and incoming bodies.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public Object bodyIn;
    public Object bodyOut;

    /** The version is always VER11 here: the request is written as SOAP 1.1. */
    public SoapEnvelope(int version) {
    }
}
