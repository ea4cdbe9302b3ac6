/*
 * Stand-in for ksoap2's HttpTransportSE (ksoap2 is not served by Maven Central), written from the
 * app's calls: call() POSTs the envelope's bodyOut as a SOAP 1.1 request with HttpURLConnection
 * and puts the reply's first Body element, parsed with javax.xml, into bodyIn as a SoapObject.
 *
 * Request: <v:Envelope xmlns:v="ENV"><v:Body><n0:METHOD xmlns:n0="NS"><param>text</param>...
 * </n0:METHOD></v:Body></v:Envelope>; a KvmSerializable or SoapObject value is a nested element
 * with one child per property (named by getPropertyInfo); null is <param i:nil="true" .../>.
 * A SOAP fault, an HTTP error or an unreadable reply throws IOException.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapObject out = (SoapObject) envelope.bodyOut;
        StringBuilder sb = new StringBuilder();
        sb.append("<v:Envelope xmlns:v=\"").append(SoapEnvelope.ENV).append("\"><v:Body><n0:")
                .append(out.getName()).append(" xmlns:n0=\"").append(escape(out.getNamespace()))
                .append("\">");
        writeChildren(sb, out);
        sb.append("</n0:").append(out.getName()).append("></v:Body></v:Envelope>");
        byte[] request = sb.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conn.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
            conn.setFixedLengthStreamingMode(request.length);
            OutputStream os = conn.getOutputStream();
            os.write(request);
            os.close();

            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1;) {
                reply.write(buf, 0, n);
            }
            in.close();

            Element body = null;
            try {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                Document doc = f.newDocumentBuilder()
                        .parse(new ByteArrayInputStream(reply.toByteArray()));
                body = firstElement(doc.getDocumentElement());
                while (body != null && !"Body".equals(body.getLocalName())) {
                    body = nextElement(body);
                }
            } catch (Exception e) {
                throw new IOException("unreadable SOAP reply (HTTP " + code + ")", e);
            }
            Element first = body == null ? null : firstElement(body);
            if (first != null && "Fault".equals(first.getLocalName())) {
                Element s = firstElement(first);
                while (s != null && !"faultstring".equals(s.getLocalName())) {
                    s = nextElement(s);
                }
                // A fault arrives as a plain IOException holding only its fault string, while
                // ksoap2 throws its SoapFault, an IOException subclass that also carries the fault
                // code and detail.
                throw new IOException("SOAP fault: " + (s == null ? "" : s.getTextContent()));
            }
            if (code >= 400 || first == null) {
                throw new IOException("HTTP " + code + " without a SOAP reply from " + url);
            }
            envelope.bodyIn = read(first);
        } finally {
            conn.disconnect();
        }
    }

    @SuppressWarnings("rawtypes")
    private static void writeChildren(StringBuilder sb, Object value) {
        PropertyInfo info = new PropertyInfo();
        if (value instanceof KvmSerializable) {
            KvmSerializable k = (KvmSerializable) value;
            for (int i = 0; i < k.getPropertyCount(); i++) {
                k.getPropertyInfo(i, new Hashtable(), info);
                write(sb, info.name, k.getProperty(i));
            }
        } else {
            SoapObject so = (SoapObject) value;
            for (int i = 0; i < so.getPropertyCount(); i++) {
                so.getPropertyInfo(i, info);
                write(sb, info.name, info.value);
            }
        }
    }

    private static void write(StringBuilder sb, String name, Object value) {
        if (value == null) {
            sb.append('<').append(name).append(" i:nil=\"true\" xmlns:i=\"")
                    .append(SoapEnvelope.XSI).append("\"/>");
            return;
        }
        // Simple values go out with no i:type attribute, as if implicitTypes were set, while
        // ksoap2's envelope leaves implicitTypes off by default and types each one.
        sb.append('<').append(name).append('>');
        if (value instanceof KvmSerializable || value instanceof SoapObject) {
            writeChildren(sb, value);
        } else {
            sb.append(escape(value.toString()));
        }
        sb.append("</").append(name).append('>');
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /** An element with element children becomes a SoapObject, a nil one null, others their text. */
    private static SoapObject read(Element e) {
        SoapObject so = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (Element c = firstElement(e); c != null; c = nextElement(c)) {
            Object value;
            if ("true".equals(c.getAttributeNS(SoapEnvelope.XSI, "nil"))) {
                value = null;
            } else if (firstElement(c) != null) {
                value = read(c);
            } else {
                value = c.getTextContent();
            }
            so.addProperty(c.getLocalName(), value);
        }
        return so;
    }

    private static Element firstElement(Node parent) {
        Node n = parent.getFirstChild();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static Element nextElement(Node node) {
        Node n = node.getNextSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }
}
