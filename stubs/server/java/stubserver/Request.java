// Part of the backend stand-in for the agent app (see BackendServer): one parsed HTTP request.
// Query string, url-encoded form body and multipart body all land in one multi-valued map;
// multipart file parts are kept separately with their bytes.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Request {

    /** A multipart part that carried a filename (or a non-text content type). */
    record FilePart(String name, String filename, String contentType, byte[] bytes) {}

    final String method;
    final String path;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    final List<FilePart> files = new ArrayList<>();

    Request(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod().toUpperCase();
        path = ex.getRequestURI().getRawPath();
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, boundaryOf(type));
            } else if (type == null || !type.toLowerCase().contains("json")) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
            }
        }
    }

    /** First value of a parameter, or null. */
    String get(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** All values of a parameter (agentType can arrive twice: the caller's and the app's). */
    List<String> all(String name) {
        return params.getOrDefault(name, List.of());
    }

    String str(String name, String def) {
        String v = get(name);
        return v == null ? def : v.trim();
    }

    int num(String name, int def) {
        String v = get(name);
        if (v == null || v.isBlank()) return def;
        try {
            return (int) Math.round(Double.parseDouble(v.trim()));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    double dbl(String name, double def) {
        try {
            return Double.parseDouble(get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    boolean has(String name) {
        return get(name) != null;
    }

    private void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void parseUrlEncoded(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            add(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String boundaryOf(String contentType) {
        for (String piece : contentType.split(";")) {
            String p = piece.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        return null;
    }

    private void parseMultipart(byte[] body, String boundary) {
        if (boundary == null) return;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = skipLineBreak(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;
            readPart(body, start, end);
            pos = next;
        }
    }

    private void readPart(byte[] body, int start, int end) {
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int headerEnd = indexOf(body, sep, start);
        int dataStart;
        if (headerEnd < 0 || headerEnd > end) {
            headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) return;
            dataStart = headerEnd + 2;
        } else {
            dataStart = headerEnd + 4;
        }
        String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        String name = null, filename = null, contentType = null;
        for (String line : headers.split("\r?\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                filename = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                contentType = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        if (name == null) return;
        byte[] data = new byte[Math.max(0, end - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        String type = contentType == null ? "" : contentType.toLowerCase();
        boolean binary = type.startsWith("image/") || type.startsWith("video/") || type.startsWith("audio/")
                || type.contains("octet-stream") || type.contains("pdf");
        // A part without a filename is a field (whatever type the caller gave it); a binary one
        // is also kept as a file, in case a caller sends a file without a filename.
        if (filename == null) add(name, new String(data, StandardCharsets.UTF_8));
        if (filename != null || binary) files.add(new FilePart(name, filename, contentType, data));
    }

    /** Reads name="value" from a Content-Disposition line; "name" must not match "filename". */
    private static String attribute(String line, String attr) {
        int i = 0;
        while ((i = line.indexOf(attr + "=", i)) >= 0) {
            char before = i == 0 ? ';' : line.charAt(i - 1);
            if (before == ';' || before == ' ' || before == '\t') {
                int v = i + attr.length() + 1;
                if (v < line.length() && line.charAt(v) == '"') {
                    int close = line.indexOf('"', v + 1);
                    return close < 0 ? line.substring(v + 1) : line.substring(v + 1, close);
                }
                int semi = line.indexOf(';', v);
                return (semi < 0 ? line.substring(v) : line.substring(v, semi)).trim();
            }
            i += attr.length();
        }
        return null;
    }

    private static int skipLineBreak(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') i++;
        if (i < b.length && b[i] == '\n') i++;
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
