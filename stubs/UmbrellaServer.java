/*
 * Stand-in for the Umbrella server, which this machine does not have: it serves the JSON pages of
 * a folder on 127.0.0.1, with nothing beyond the JDK.
 *
 *   java stubs/UmbrellaServer.java <pages folder> <port> [<username>:<password>]
 *
 * GET /<name> answers the file <name> as application/json, 404 when there is none. POST /<name>
 * with {"s": "<text>"} on a "listview" page answers the page with only the items whose text holds
 * the text; any other body {"<id>": value} is a form's values, kept for that page and put in place
 * (the "text" of the control with that id, "select" for a spinner), now and on later GETs. With an
 * account, each request needs the Digest Authorization header that the app sends, else 401.
 * Each answer is logged as a line "<method> /<name> <status>".
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UmbrellaServer {
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Map<String, Map<String, Object>> kept = new HashMap<>();
    private static Path pages;
    private static String username;
    private static String ha1;

    public static void main(final String[] args) throws IOException {
        pages = Paths.get(args[0]);
        if (args.length > 2) {
            final int colon = args[2].indexOf(':');
            username = args[2].substring(0, colon);
            ha1 = md5(username + ":Umbrella:" + args[2].substring(colon + 1));
        }
        final HttpServer server = HttpServer.create(
                new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", UmbrellaServer::handle);
        server.start();
        System.out.println("Umbrella stand-in serving " + pages + " on http://127.0.0.1:" + args[1] + "/");
    }

    private static void handle(final HttpExchange exchange) throws IOException {
        try {
            final String method = exchange.getRequestMethod();
            final String name = exchange.getRequestURI().getPath().substring(1);
            if (ha1 != null && !authorized(exchange.getRequestHeaders().getFirst("Authorization"), method, name)) {
                send(exchange, 401, "text/plain", "unauthorized");
                return;
            }
            final Path file = pages.resolve(name);
            if (name.isEmpty() || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "not found");
                return;
            }
            String page = Files.readString(file, StandardCharsets.ISO_8859_1);
            if (method.equals("POST")) {
                final Map<String, Object> body = asObject(new Json(
                        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)).value());
                final Map<String, Object> object = asObject(new Json(page).value());
                if (object.get("listview") instanceof List && body.get("s") instanceof String)
                    page = Json.write(search(object, (String)body.get("s")));
                else
                    synchronized (kept) {
                        kept.computeIfAbsent(name, key -> new HashMap<>()).putAll(body);
                    }
            }
            synchronized (kept) {
                if (kept.containsKey(name))
                    page = Json.write(fill(asObject(new Json(page).value()), kept.get(name)));
            }
            send(exchange, 200, "application/json", page);
        } catch (final RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    private static boolean authorized(final String header, final String method, final String name) {
        if (header == null || !header.startsWith("Digest "))
            return false;
        final Map<String, String> fields = new HashMap<>();
        final Matcher matcher = FIELD.matcher(header);
        while (matcher.find())
            fields.put(matcher.group(1), matcher.group(2).replaceAll("\\\\(.)", "$1"));
        final String expected = md5(ha1 + ":Umbrella:" + md5(method + ":/" + name));
        return username.equals(fields.get("username")) && expected.equals(fields.get("response"));
    }

    // Keeps the list items whose text holds the text; search and cancel items stay.
    private static Map<String, Object> search(final Map<String, Object> page, final String text) {
        final List<Object> items = new ArrayList<>();
        for (final Object item : (List<?>)page.get("listview")) {
            final Map<String, Object> entry = asObject(item);
            final Object go = entry.get("go");
            final Object itemText = entry.get("text");
            if ("search".equals(go) || "cancel".equals(go)
                    || itemText instanceof String && ((String)itemText).contains(text))
                items.add(item);
        }
        page.put("listview", items);
        return page;
    }

    // Puts the kept values in place: "select" for a spinner (type 4), else "text".
    private static Map<String, Object> fill(final Map<String, Object> page, final Map<String, Object> values) {
        if (page.get("controls") instanceof List)
            for (final Object control : (List<?>)page.get("controls")) {
                final Map<String, Object> entry = asObject(control);
                if (!(entry.get("id") instanceof Number))
                    continue;
                final String id = Long.toString(((Number)entry.get("id")).longValue());
                if (values.containsKey(id)) {
                    final boolean spinner = entry.get("type") instanceof Number
                            && ((Number)entry.get("type")).intValue() == 4;
                    entry.put(spinner ? "select" : "text", values.get(id));
                }
            }
        return page;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asObject(final Object value) {
        if (!(value instanceof Map))
            throw new IllegalArgumentException("a JSON object was expected");
        return (Map<String, Object>)value;
    }

    private static void send(final HttpExchange exchange, final int status, final String type,
                             final String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + status);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }

    static String md5(final String text) {
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (final java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // The JSON that the pages need: objects, arrays, strings, numbers, true, false and null.
    private static final class Json {
        private final String text;
        private int at;

        Json(final String text) {
            this.text = text;
        }

        Object value() {
            skipSpace();
            if (at >= text.length())
                throw new IllegalArgumentException("JSON ends early");
            final char c = text.charAt(at);
            if (c == '{') {
                final Map<String, Object> object = new LinkedHashMap<>();
                at++;
                if (!next('}'))
                    do {
                        skipSpace();
                        final String key = string();
                        expect(':');
                        object.put(key, value());
                    } while (next(','));
                expect('}');
                return object;
            }
            if (c == '[') {
                final List<Object> array = new ArrayList<>();
                at++;
                if (!next(']'))
                    do
                        array.add(value());
                    while (next(','));
                expect(']');
                return array;
            }
            if (c == '"')
                return string();
            for (final String word : new String[] {"true", "false", "null"})
                if (text.startsWith(word, at)) {
                    at += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            final int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0)
                at++;
            final String number = text.substring(start, at);
            if (number.isEmpty())
                throw new IllegalArgumentException("unexpected '" + c + "' at " + start);
            return number.matches("-?\\d+") ? (Object)Long.valueOf(number) : Double.valueOf(number);
        }

        private String string() {
            expect('"');
            final StringBuilder result = new StringBuilder();
            for (char c; (c = text.charAt(at++)) != '"';) {
                if (c == '\\') {
                    c = text.charAt(at++);
                    if (c == 'u') {
                        c = (char)Integer.parseInt(text.substring(at, at + 4), 16);
                        at += 4;
                    } else if ("bfnrt".indexOf(c) >= 0)
                        c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                }
                result.append(c);
            }
            return result.toString();
        }

        private boolean next(final char c) {
            skipSpace();
            if (at < text.length() && text.charAt(at) == c) {
                at++;
                return true;
            }
            return false;
        }

        private void expect(final char c) {
            if (!next(c))
                throw new IllegalArgumentException("'" + c + "' expected at " + at);
        }

        private void skipSpace() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at)))
                at++;
        }

        static String write(final Object value) {
            if (value instanceof Map) {
                final StringBuilder result = new StringBuilder("{");
                for (final Map.Entry<?, ?> entry : ((Map<?, ?>)value).entrySet())
                    result.append(result.length() > 1 ? "," : "").append(write(entry.getKey()))
                          .append(':').append(write(entry.getValue()));
                return result.append('}').toString();
            }
            if (value instanceof List) {
                final StringBuilder result = new StringBuilder("[");
                for (final Object item : (List<?>)value)
                    result.append(result.length() > 1 ? "," : "").append(write(item));
                return result.append(']').toString();
            }
            if (value instanceof String) {
                final StringBuilder result = new StringBuilder("\"");
                for (final char c : ((String)value).toCharArray())
                    if (c == '"' || c == '\\')
                        result.append('\\').append(c);
                    else if (c < 0x20 || c > 0x7e)
                        result.append(String.format("\\u%04x", (int)c));
                    else
                        result.append(c);
                return result.append('"').toString();
            }
            return String.valueOf(value);
        }
    }
}
