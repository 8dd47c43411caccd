package com.elrerel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's server, which can't be had here: a small HTTP server on the loopback
 * address. It records every posted action (the push token change "50c" among them), gives out
 * access tokens as the sign-in stand-in (action "oauthtoken"), answers download actions that name
 * a file ("bestand") from its folder in the JSON form DownloadRunnable reads, and serves the
 * folder's files to plain GET requests.
 *
 * Start: java -cp target/classes com.elrerel.stubs.CallCollectorServer [port] [folder]
 */
public class CallCollectorServer {
    private final HttpServer server;
    private final File folder;
    private final List<Map<String, String>> actions = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Set<String> validTokens = Collections.synchronizedSet(new HashSet<String>());

    public CallCollectorServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        CallCollectorServer server = new CallCollectorServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
                new File(args.length > 1 ? args[1] : "."));
        System.out.println("call collector on " + server.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** @return the posted forms, oldest first */
    public List<Map<String, String>> getActions() {
        return actions;
    }

    /** Refuses every token given out so far, as when they expire on the server. */
    public void expireTokens() {
        validTokens.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("GET")) {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
            return;
        }
        Map<String, String> form = parseForm(exchange.getRequestBody());
        actions.add(form);
        String action = form.get("action");
        StringBuilder json = new StringBuilder("{");
        if ("oauthtoken".equals(action)) {
            String token = UUID.randomUUID().toString();
            validTokens.add(token);
            json.append("\"access_token\":\"").append(token).append("\",\"expires_in\":3600");
        } else {
            boolean ok = true;
            String token = form.get("access_token");
            if (token != null) {
                ok = validTokens.contains(token);
                json.append("\"OAuthStatus\":\"").append(ok ? "ok" : "nok").append("\",\"OAuthId\":\"").append(token).append("\",");
            }
            File file = form.containsKey("bestand") ? new File(folder, form.get("bestand")) : null;
            if (ok && file != null && file.isFile()) {
                byte[] data = Files.readAllBytes(file.toPath());
                String name = file.getName();
                json.append('"').append(action).append("\":{\"data\":\"").append(Base64.getEncoder().encodeToString(data))
                        .append("\",\"checksum\":\"").append(sha1(data))
                        .append("\",\"extension\":\"").append(name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "")
                        .append("\",\"epoch\":").append(file.lastModified() / 1000).append("},");
            } else {
                ok = ok && file == null;
            }
            json.append("\"notificationsOrErrors\":{\"").append(action).append("\":\"").append(ok ? "ok" : "nok").append("\"}");
        }
        send(exchange, 200, json.append("}").toString().getBytes("UTF-8"));
    }

    private static Map<String, String> parseForm(InputStream inputStream) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            body.write(buffer, 0, bytesRead);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream outputStream = exchange.getResponseBody()) {
            outputStream.write(body);
        }
    }
}
