/*
 * Stand-in for the dictionary server the app asks for words its bundled data lacks and reports
 * words to. Not the real server: a small local replacement on the JDK's HTTP server, answering
 * from its own data file (palabras.txt beside this class).
 *
 * Start: java -cp <build classes> dictserver.DictionaryServer PORT KEY [DATA_FILE]
 */
package dictserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictionaryServer {

    static final String NOT_FOUND_PAGE = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head>"
            + "<body><h2>No se ha encontrado una definicion</h2></body></html>";

    private final HttpServer server;
    private final byte[] key;
    private final Map<String, String> words = new HashMap<String, String>();
    /** Reports received, one "kind word" line each (kind: report or missing). */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    public DictionaryServer(int port, String key, InputStream data) throws IOException {
        this.key = key.getBytes(StandardCharsets.UTF_8);
        BufferedReader in = new BufferedReader(new InputStreamReader(data, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            int bar = line.indexOf('|');
            if (!line.startsWith("#") && bar > 0)
                words.put(line.substring(0, bar).trim().toLowerCase(), line.substring(bar + 1).trim());
        }
        in.close();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/getDefinicionPalabraSugeridas.php", this::lookup);
        server.createContext("/getdefhtmlV5.php", this::report);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Reverses app.util.ConfigCodec.encode: Base64 text to the word, with the same key. */
    String decode(String qc) {
        byte[] b = Base64.getMimeDecoder().decode(qc);
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) ((((b[i] & 0xFF) - i) & 0xFF) ^ (key[i % key.length] & 0xFF));
        return new String(b, StandardCharsets.UTF_8);
    }

    private void lookup(HttpExchange ex) throws IOException {
        String word = decode(params(ex).get("qc")).trim().toLowerCase();
        String def = words.get(word);
        System.out.println("lookup " + word + (def == null ? " (not found)" : ""));
        answer(ex, def == null ? NOT_FOUND_PAGE
                : "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
                + "<meta name=\"dictsite\" content=\"dictsite\"><title>" + word + "</title></head><body>"
                + def + "</body></html>");
    }

    private void report(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String kind = "1".equals(p.get("r")) ? "report" : "1".equals(p.get("noexiste")) ? "missing" : null;
        if (kind != null && p.get("qc") != null) {
            String entry = kind + " " + decode(p.get("qc"));
            log.add(entry);
            System.out.println(entry);
        }
        answer(ex, "OK");
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null)
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return p;
    }

    private static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The data file given, else palabras.txt from the classpath, else from stubs/dictserver. */
    public static InputStream data(String path) throws IOException {
        if (path == null) {
            InputStream in = DictionaryServer.class.getResourceAsStream("palabras.txt");
            if (in != null)
                return in;
            path = "stubs/dictserver/palabras.txt";
        }
        return new FileInputStream(new File(path));
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: DictionaryServer PORT KEY [DATA_FILE]");
            System.exit(2);
        }
        DictionaryServer s = new DictionaryServer(Integer.parseInt(args[0]), args[1],
                data(args.length > 2 ? args[2] : null));
        System.out.println("Dictionary server stand-in on port " + s.getPort());
    }
}
