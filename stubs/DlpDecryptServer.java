/*
 * Stand-in for the desktop DLP decryption service that IntekeyUtils.DecryptFile calls; the real
 * service can't be had here. It holds no DLP keys: it checks appCode and sign = md5(secretKey + time)
 * and answers with the multipart part "file" as it came, so a plain file comes back unchanged.
 * Start: java stubs/DlpDecryptServer.java <port> <appCode> <secretKey>   (POST /decrypt on loopback)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Each request to /decrypt is checked in order: a method other than POST gets 405, an appCode or
 * sign that does not match the query gets 403, a request with no multipart boundary or no part
 * named file gets 400, and anything else gets 200 with that part's bytes. Only the 200 reply has a
 * body, and the status is printed for each request.
 */
public class DlpDecryptServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String appCode = args[1];
        String secretKey = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/decrypt", exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] file = null;
            int status;
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
            } else if (!appCode.equals(query.get("appCode"))
                    || !md5(secretKey + query.get("time")).equals(query.get("sign"))) {
                status = 403;
            } else {
                file = filePart(exchange);
                status = file == null ? 400 : 200;
            }
            System.out.println("POST /decrypt appCode=" + query.get("appCode") + " -> " + status);
            exchange.sendResponseHeaders(status, file == null ? -1 : file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (file != null) {
                    out.write(file);
                }
            }
        });
        server.start();
        System.out.println("DLP decryption stand-in on http://localhost:" + port + "/decrypt");
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The content of the part named "file"; ISO-8859-1 maps each byte to one char, so binary data survives.
     */
    private static byte[] filePart(HttpExchange exchange) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String delimiter = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(delimiter))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd > 0 && part.substring(0, headersEnd).contains("name=\"file\"")) {
                String content = part.substring(headersEnd + 4, part.length() - 2);
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }
}
