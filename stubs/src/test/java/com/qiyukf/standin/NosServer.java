package com.qiyukf.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the object storage (NOS) as the customer-service SDK uses it
 * (com.qiyukf.basesdk.net.http.upload.core.NosUploader and HttpDownloadManager): the upload-node
 * lookup (LBS), chunked uploads with resume, and the stored objects served back, as a plain HTTP
 * server on 127.0.0.1 at an ephemeral port, or the one given, with its state in memory.
 * <p>
 * GET /lbs answers {"lbs", "upload": [this server]}. GET /{bucket}/{object} serves a stored object
 * (404 for an unknown one); with ?uploadContext= it answers {"offset"} of that unfinished upload.
 * POST /{bucket}/{object}?offset=&complete=[&context=] appends a chunk and answers {"context",
 * "offset"}; the offset must be where the upload stands (400 otherwise), a chunk without context
 * must start at 0 and opens one, the complete chunk stores the object (checking Content-MD5, hex,
 * when given). Uploads need a token a test registered with addToken in the header x-nos-token;
 * any other token gets 403.
 */
public final class NosServer {

    private final HttpServer http;
    private final Set<String> tokens = new HashSet<>();
    /** Unfinished uploads by context. */
    private final Map<String, Upload> uploads = new HashMap<>();
    /** Stored objects by "bucket/object". */
    private final Map<String, byte[]> objects = new HashMap<>();
    private long bytesReceived;
    private long failAt = -1;

    private static final class Upload {
        final String key;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Upload(String key) {
            this.key = key;
        }
    }

    private NosServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static NosServer start() {
        return start(0);
    }

    /** On this port (0: an ephemeral one). */
    public static NosServer start(int port) {
        try {
            return new NosServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void addToken(String token) {
        tokens.add(token);
    }

    /** The next chunk sent at this offset gets 500 (once). */
    public synchronized void failChunkAt(long offset) {
        failAt = offset;
    }

    /** Bytes of all chunks taken so far. */
    public synchronized long bytesReceived() {
        return bytesReceived;
    }

    /** Stores an object as a finished upload would. */
    public synchronized void putObject(String bucket, String name, byte[] data) {
        objects.put(bucket + "/" + name, data);
    }

    /** The stored object, or null. */
    public synchronized byte[] object(String bucket, String name) {
        return objects.get(bucket + "/" + name);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        Object[] answer;
        synchronized (this) {
            answer = answer(exchange, body);
        }
        byte[] bytes = answer[1] instanceof byte[] ? (byte[]) answer[1] : ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer[1] instanceof byte[] ? "application/octet-stream" : "application/json");
        exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** {status, String json or byte[] object}. */
    private Object[] answer(HttpExchange exchange, byte[] body) {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.equals("/lbs")) {
            return ok("{\"lbs\":\"" + baseUrl() + "/lbs\",\"upload\":[\"" + baseUrl() + "\"]}");
        }
        String[] parts = path.substring(1).split("/", 2);
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            return error(404, "no such object");
        }
        String key = parts[0] + "/" + parts[1];
        if (method.equals("GET") && !query.containsKey("uploadContext")) {
            byte[] object = objects.get(key);
            return object == null ? error(404, "no such object") : new Object[]{200, object};
        }
        if (!tokens.contains(exchange.getRequestHeaders().getFirst("x-nos-token"))) {
            return error(403, "token refused");
        }
        if (method.equals("GET")) {
            Upload upload = uploads.get(query.get("uploadContext"));
            return upload == null || !upload.key.equals(key) ? error(404, "no such upload context")
                    : ok("{\"offset\":" + upload.data.size() + "}");
        }
        if (!method.equals("POST")) {
            return error(405, method);
        }
        long offset = parseLong(query.get("offset"));
        String context = query.get("context");
        Upload upload;
        if (context == null || context.isEmpty()) {
            context = UUID.randomUUID().toString();
            upload = offset == 0 ? new Upload(key) : null;
        } else {
            upload = uploads.get(context);
        }
        if (upload == null || !upload.key.equals(key)) {
            return error(404, "no such upload context");
        }
        if (offset != upload.data.size()) {
            return error(400, "offset " + offset + ", expected " + upload.data.size());
        }
        if (offset == failAt) {
            failAt = -1;
            return error(500, "chunk lost");
        }
        upload.data.write(body, 0, body.length);
        bytesReceived += body.length;
        uploads.put(context, upload);
        if ("true".equals(query.get("complete"))) {
            uploads.remove(context);
            byte[] data = upload.data.toByteArray();
            String md5 = exchange.getRequestHeaders().getFirst("Content-MD5");
            if (md5 != null && !md5.equalsIgnoreCase(md5Hex(data))) {
                return error(400, "Content-MD5 mismatch");
            }
            objects.put(key, data);
        }
        return ok("{\"context\":\"" + context + "\",\"offset\":" + upload.data.size() + "}");
    }

    private static Object[] ok(String json) {
        return new Object[]{200, json};
    }

    private static Object[] error(int status, String message) {
        return new Object[]{status, "{\"errCode\":" + status + ",\"errMsg\":\"" + message + "\"}"};
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String md5Hex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
