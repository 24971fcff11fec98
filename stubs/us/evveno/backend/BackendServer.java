// Stand-in for the app's own backend (the maker's server at Environment2.baseUrl, not available):
// a small HTTP server on this machine's loopback serving what the app posts: register / upgrade
// (a device id), issue (a multipart feedback report), lc/user (licence verification, which it
// always refuses) and calc (remote evaluation of the worksheet's lines through the app's own
// MathService, answered as MathML). Start: java -cp <classpath> us.evveno.backend.BackendServer [port, default 8765]
package us.evveno.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import us.evveno.expr.CalcContext;
import us.evveno.graph.MathService;
import us.evveno.graph2.AngleUnit;
import us.evveno.graph2.DisplayFormat;
import us.evveno.graph2.GraphSettings;
import us.evveno.graph2.OutputFormat;
import us.evveno.graph2.RoundingRule;
import us.evveno.graph2.Toggle;

public class BackendServer {
    /**
     * Shared by all requests; idReply draws every new device id from it.
     */
    private static final SecureRandom random = new SecureRandom();

    /** The fields of the last feedback report received (file parts by their file name). */
    public static volatile Map<String, String> lastIssue;

    public static void main(String[] args) throws IOException {
        // A port given as the first argument must parse as an int, or startup fails with
        // NumberFormatException before any server is created.
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        // Prints the port actually bound, which differs from the argument when 0 was passed and a
        // free port was picked.
        System.out.println("Backend stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Port 0 picks a free port; the server runs until stop(0). */
    public static HttpServer start(int port) throws IOException {
        // Bound to the loopback address only, so other hosts cannot reach it; a backlog of 0
        // leaves the queue length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One context for "/" receives every path, and handle does its own routing, answering
        // unknown paths with 404.
        server.createContext("/", BackendServer::handle);
        // No executor is set, so exchanges run on the server's own dispatch thread.
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        // The body is read in full before routing, even for /calc, which takes its input from the
        // query string instead.
        byte[] body = readAll(exchange.getRequestBody());
        // A missing Content-Type falls through to form parsing, so a bare body such as "id=abc"
        // still yields {id=abc}.
        Map<String, String> params = contentType != null && contentType.startsWith("multipart/")
                ? parseMultipart(body, contentType) : parseForm(new String(body, StandardCharsets.UTF_8));
        int status = 200;
        String reply;
        if (path.equals("/register") || path.equals("/upgrade")) {
            reply = idReply(params.get("id"));
        } else if (path.equals("/issue")) {
            // The whole field map is published through the volatile field, so another thread can
            // inspect the last report after the reply is sent.
            lastIssue = params;
            reply = idReply(params.get("id"));
        } else if (path.equals("/calc")) {
            // Only the raw query is passed on; it is decoded pair by pair inside calc, and the
            // parsed body params are not used.
            reply = calc(exchange.getRequestURI().getRawQuery());
        } else if (path.equals("/lc/user")) {
            // Every licence check gets 403 and an inactive answer, whatever was posted.
            status = 403;
            reply = "{\"active\":\"no\"}";
        } else {
            status = 404;
            reply = "Not found";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        // The exact byte length is sent up front, so the response is fixed-length rather than
        // chunked.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * calc?f=mathml&nf=..[&tm=..&pm=..&ds=..&gs=..&rm=..&rd=..&rp=..]&e=line&e=line: the lines are
     * evaluated in order in one context, one <math> element each inside <xml>.
     */
    private static String calc(String query) {
        // Settings start with MathML output; each query option below overrides one field.
        GraphSettings settings = new GraphSettings(OutputFormat.MATHML);
        List<String> lines = new ArrayList<String>();
        // A null query yields no lines and the reply "<xml></xml>".
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int i = pair.indexOf('=');
            String name = i < 0 ? pair : pair.substring(0, i);
            // A pair without '=' gets an empty value, so "e" alone adds an empty line.
            String value = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            if (name.equals("e")) {
                lines.add(value);
            } else if (name.equals("nf")) {
                // An nf value matching no format's symbol leaves the default number format in
                // place.
                for (DisplayFormat format : DisplayFormat.values()) {
                    if (format.symbol().equals(value)) {
                        settings.setNumberFormat(format);
                    }
                }
            } else if (name.equals("tm")) {
                // Any value other than the degrees symbol, including an empty one, selects
                // radians.
                settings.setAngleUnit(AngleUnit.DEGREES.symbol().equals(value) ? AngleUnit.DEGREES : AngleUnit.RADIANS);
            } else if (name.equals("pm")) {
                // Toggle.valueOf throws IllegalArgumentException for an unknown name, which leaves
                // calc before any line is evaluated.
                settings.setPercentMode(Toggle.valueOf(value));
            } else if (name.equals("ds")) {
                settings.setDecimalSeparator(value);
            } else if (name.equals("gs")) {
                settings.setGroupingSeparator(value);
            } else if (name.equals("rm")) {
                // Matching ignores case, and Locale.US keeps locale-specific case rules from
                // changing the enum name looked up.
                settings.setRoundingMode(RoundingRule.valueOf(value.toUpperCase(Locale.US)));
            } else if (name.equals("rd")) {
                settings.setRoundingDigits(Integer.parseInt(value));
            } else if (name.equals("rp")) {
                settings.setRoundingPrecision(Integer.parseInt(value));
            }
        }
        MathService service = new MathService(settings);
        // A single context serves all lines, so a later line sees what earlier lines defined.
        CalcContext context = new CalcContext();
        StringBuilder reply = new StringBuilder("<xml>");
        for (String line : lines) {
            // A failing line becomes a merror element holding its exception message, and
            // evaluation continues with the next line.
            try {
                reply.append(service.evaluateLines(line, context));
            } catch (RuntimeException e) {
                reply.append("<math xmlns=\"http://www.w3.org/1998/Math/MathML\"><merror><mtext>").append(e.getMessage()).append("</mtext></merror></math>");
            }
        }
        return reply.append("</xml>").toString();
    }

    /** Keeps the id the device sends, else gives it a new one. */
    private static String idReply(String id) {
        if (id == null || id.isEmpty()) {
            // Setting bit 62 keeps the top hex digit at 4 or above, so the id is always 16 hex
            // digits; for example, nextLong() = 1 gives "4000000000000001".
            id = Long.toHexString(random.nextLong() | 1L << 62);
        }
        return "{\"id\":\"" + id + "\"}";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            // Pairs without '=' or with an empty name are skipped; a repeated name keeps its last
            // value, and an empty body gives an empty map.
            if (i > 0) {
                params.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** Text parts by name; a file part by name with its file name and size as the value. */
    private static Map<String, String> parseMultipart(byte[] body, String contentType) {
        Map<String, String> params = new HashMap<String, String>();
        // Takes everything after "boundary=" as the delimiter, so the boundary must be the
        // header's last parameter and unquoted.
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        // ISO-8859-1 maps each byte to one char and back, so binary file parts survive splitting
        // and their char length equals their byte length.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
        for (String part : text.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(part);
            // Skips the preamble, the closing "--" piece and any part whose name= appears only
            // after its headers end.
            if (end < 0 || !m.find() || m.start() > end) {
                continue;
            }
            // Drops the CRLF that precedes the next boundary, so "...\r\n\r\nhi\r\n" gives "hi";
            // Math.max keeps a shorter part from giving a negative range.
            String value = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
            // A file part named log with filename "a.txt" and 2 bytes is stored as log →
            // "a.txt:2"; text parts are re-decoded as UTF-8.
            params.put(m.group(1), m.group(3) != null ? m.group(3) + ":" + value.length()
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return params;
    }
}
