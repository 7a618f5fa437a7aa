/*
 * Working replacement for the school's SOAP 1.2 web service and the app's version service, which
 * cannot be had here. A small HTTP server (the JDK's com.sun.net.httpserver) that answers, on any
 * path, the methods the app calls, from the records of a data file:
 *   GetPimage(Sid, SchoolCode)                    Base64 of the student's photo file, or empty
 *   GetHomeWork, GetEvent, GetFees, GetMarks      the student's rows: fields joined by '~' with the
 *     (Sid, SchoolCode)                           sid last, rows by '#'; "111" when there are none
 *   UpdateNewVersion(App)                         "New-" and the app's last recorded version, or empty
 * A record is a line of fields joined by '|': the method, then the school code and the sid (for
 * UpdateNewVersion the app), then the rest: the photo file beside the data file, the row's fields
 * in the order the app reads them, or the version. Lines starting with '#' are comments.
 * Run: java stubs/service/schoolservice/SchoolService.java [port [data file]]
 * (port 8089 and school-records.txt beside this file by default).
 */
package schoolservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SchoolService {

    private final Path data;
    private final List<String[]> records = new ArrayList<>();

    SchoolService(Path data) throws IOException {
        this.data = data;
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                records.add(line.split("\\|", -1));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/service/schoolservice/school-records.txt");
        start(port, data);
        System.out.println("School service on http://localhost:" + port + " with " + data);
    }

    /** Starts the service on this machine's loopback; port 0 takes a free one. */
    public static HttpServer start(int port, Path data) throws IOException {
        SchoolService service = new SchoolService(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", service::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
            Element call = firstElement(body.getFirstChild());
            Map<String, String> params = new HashMap<>();
            for (Element p = firstElement(call.getFirstChild()); p != null; p = firstElement(p.getNextSibling())) {
                params.put(p.getLocalName(), p.getTextContent());
            }
            String method = call.getLocalName();
            String result = answer(method, params);
            reply = "<" + method + "Response xmlns=\"" + call.getNamespaceURI() + "\"><" + method + "Result>"
                    + escape(result) + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            reply = "<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason>"
                    + "<soap:Text xml:lang=\"en\">" + escape(String.valueOf(e.getMessage()))
                    + "</soap:Text></soap:Reason></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
                + " xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>" + reply
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The reply to a method called with its named parameters (Sid and SchoolCode, or App). */
    private String answer(String method, Map<String, String> params) throws IOException {
        if (method.equals("UpdateNewVersion")) {
            String version = "";
            for (String[] r : matching(method, params.get("App"))) {
                version = "New-" + r[2];
            }
            return version;
        }
        if (!Arrays.asList("GetPimage", "GetHomeWork", "GetEvent", "GetFees", "GetMarks").contains(method)) {
            throw new IllegalArgumentException("No such method: " + method);
        }
        String sid = params.get("Sid");
        List<String[]> rows = matching(method, params.get("SchoolCode"), sid);
        if (method.equals("GetPimage")) {
            return rows.isEmpty() ? "" : Base64.getEncoder().encodeToString(
                    Files.readAllBytes(data.resolveSibling(rows.get(rows.size() - 1)[3])));
        }
        List<String> replies = new ArrayList<>();
        for (String[] r : rows) {
            replies.add(String.join("~", Arrays.copyOfRange(r, 3, r.length)) + "~" + sid);
        }
        return replies.isEmpty() ? "111" : String.join("#", replies);
    }

    /** The records of a method whose key fields equal the given ones. */
    private List<String[]> matching(String method, String... keys) {
        List<String[]> found = new ArrayList<>();
        for (String[] r : records) {
            if (r[0].equals(method) && r.length > keys.length
                    && Arrays.equals(Arrays.copyOfRange(r, 1, keys.length + 1), keys)) {
                found.add(r);
            }
        }
        return found;
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
