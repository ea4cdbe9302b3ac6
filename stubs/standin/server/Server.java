/*
 * Stand-in (working replacement) of the app's SOAP server, written from the app's calls: a small
 * HTTP server (com.sun.net.httpserver) that answers the SOAP 1.1 calls at services/AccountService,
 * services/FilterDataService and services/FileTransferService with the reply text in the
 * response's <return> element, and serves the stored files over GET at the relative paths it
 * returns (files/...). State is kept in memory (Services); files go under the given folder.
 *
 * Start: java -cp target/classes standin.server.Server [port, default 8080] [folder, default
 * ${java.io.tmpdir}/syrevio-files]; the app reaches it with -Dsyrevio.server=http://localhost:PORT/
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Server {

    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Services services;

    /** Port 0 takes a free port; see getPort(). */
    public Server(int port, File folder) throws IOException {
        services = new Services(folder);
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/services/AccountService", ex -> soap(ex, "AccountService"));
        http.createContext("/services/FilterDataService", ex -> soap(ex, "FilterDataService"));
        http.createContext("/services/FileTransferService", ex -> soap(ex, "FileTransferService"));
        http.createContext("/files/", this::file);
        http.setExecutor(executor);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = args.length > 1 ? new File(args[1])
                : new File(System.getProperty("java.io.tmpdir"), "syrevio-files");
        Server server = new Server(port, folder);
        server.start();
        System.out.println("Server stand-in at http://localhost:" + server.getPort()
                + "/ (files in " + folder.getAbsolutePath() + ")");
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    private void soap(HttpExchange ex, String service) throws IOException {
        String ns = "http://service.syrevio.com/";
        String method = "";
        int status = 200;
        String reply;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element body = firstElement(f.newDocumentBuilder().parse(ex.getRequestBody())
                    .getDocumentElement());
            while (body != null && !"Body".equals(body.getLocalName())) {
                body = nextElement(body);
            }
            Element call = firstElement(body);
            method = call.getLocalName();
            if (call.getNamespaceURI() != null) {
                ns = call.getNamespaceURI();
            }
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            for (Element p = firstElement(call); p != null; p = nextElement(p)) {
                if (firstElement(p) != null) {
                    Map<String, String> fields = new LinkedHashMap<String, String>();
                    for (Element c = firstElement(p); c != null; c = nextElement(c)) {
                        fields.put(c.getLocalName(), text(c));
                    }
                    params.put(p.getLocalName(), fields);
                } else {
                    params.put(p.getLocalName(), text(p));
                }
            }
            String result = services.call(service, method, params);
            if (result == null) {
                throw new IllegalArgumentException("no method " + method + " in " + service);
            }
            reply = "<n0:" + method + "Response xmlns:n0=\"" + escape(ns) + "\"><return>"
                    + escape(result) + "</return></n0:" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            reply = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + escape(String.valueOf(e)) + "</faultstring></soap:Fault>";
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + reply
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
        send(ex, status, out);
    }

    private void file(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/files/".length());
        File f = new File(services.folder, path);
        if (!"GET".equals(ex.getRequestMethod()) || path.contains("..") || !f.isFile()) {
            send(ex, 404, new byte[0]);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        ex.getResponseHeaders().set("Content-Type",
                type == null ? "application/octet-stream" : type);
        send(ex, 200, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int status, byte[] out) throws IOException {
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static String text(Element e) {
        return "true".equals(e.getAttributeNS(XSI, "nil")) ? null : e.getTextContent();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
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
