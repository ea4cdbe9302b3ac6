/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not served by Maven Central), written
 * from the app's calls: the request SoapObject goes out as bodyOut, the parsed reply comes back as
 * bodyIn.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
