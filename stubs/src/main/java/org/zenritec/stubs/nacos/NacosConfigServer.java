/*
 * Stand-in for a Nacos 1.x config server, which no registry serves: the HTTP protocol that the
 * Nacos 1.4.2 client speaks, kept in memory. Get a config (GET /nacos/v1/cs/configs, 404 when
 * absent), publish one (POST /nacos/v1/cs/configs) and long polling (POST
 * /nacos/v1/cs/configs/listener). Run it by hand with main(port); tests start it on a free port.
 */
package org.zenritec.stubs.nacos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NacosConfigServer implements AutoCloseable {

    private static final String WORD_SEPARATOR = "\u0002";
    private static final String LINE_SEPARATOR = "\u0001";

    private final Map<String, String> configs = new ConcurrentHashMap<>();
    private final Object published = new Object();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;
    private volatile boolean stopped;

    private NacosConfigServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/nacos/v1/cs/configs/listener", this::listen);
        server.createContext("/nacos/v1/cs/configs", this::config);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts a server on this machine's loopback address; port 0 takes a free port.
     */
    public static NacosConfigServer start(int port) throws IOException {
        return new NacosConfigServer(port);
    }

    public static void main(String[] args) throws IOException {
        NacosConfigServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8848);
        System.out.println("Nacos config server stand-in on " + server.getServerAddr());
    }

    /**
     * The address to give the Nacos client as its server address.
     */
    public String getServerAddr() {
        return server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        stopped = true;
        synchronized (published) {
            published.notifyAll();
        }
        server.stop(0);
        executor.shutdownNow();
    }

    private void config(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String key = key(params.get("dataId"), params.get("group"), params.get("tenant"));
        if ("GET".equals(exchange.getRequestMethod())) {
            String content = configs.get(key);
            respond(exchange, null == content ? 404 : 200, null == content ? "config data not exist" : content);
        } else if ("POST".equals(exchange.getRequestMethod()) && null != params.get("dataId")
                && null != params.get("content")) {
            configs.put(key, params.get("content"));
            synchronized (published) {
                published.notifyAll();
            }
            respond(exchange, 200, "true");
        } else {
            respond(exchange, 400, "bad request");
        }
    }

    /**
     * Answers at once with the listened keys whose MD5 differs, else holds the request until one
     * is published or the client's Long-Pulling-Timeout runs out.
     */
    private void listen(HttpExchange exchange) throws IOException {
        String listening = params(exchange).getOrDefault("Listening-Configs", "");
        boolean noHangup = "true".equals(exchange.getRequestHeaders().getFirst("Long-Pulling-Timeout-No-Hangup"));
        String timeout = exchange.getRequestHeaders().getFirst("Long-Pulling-Timeout");
        long deadline = System.currentTimeMillis() + (null == timeout ? 30000L : Long.parseLong(timeout)) - 500L;
        String changed;
        synchronized (published) {
            changed = changed(listening);
            while (changed.isEmpty() && !noHangup && !stopped && System.currentTimeMillis() < deadline) {
                try {
                    published.wait(Math.max(1L, deadline - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                changed = changed(listening);
            }
        }
        respond(exchange, 200, URLEncoder.encode(changed, "UTF-8"));
    }

    private String changed(String listening) {
        StringBuilder changed = new StringBuilder();
        for (String line : listening.split(LINE_SEPARATOR)) {
            String[] words = line.split(WORD_SEPARATOR, -1);
            if (words.length < 3) {
                continue;
            }
            String tenant = words.length > 3 ? words[3] : null;
            if (!md5(configs.get(key(words[0], words[1], tenant))).equals(words[2])) {
                changed.append(words[0]).append(WORD_SEPARATOR).append(words[1]);
                changed.append(null == tenant ? "" : WORD_SEPARATOR + tenant).append(LINE_SEPARATOR);
            }
        }
        return changed.toString();
    }

    private static String key(String dataId, String group, String tenant) {
        return dataId + WORD_SEPARATOR + group + WORD_SEPARATOR + (null == tenant ? "" : tenant);
    }

    private static String md5(String content) {
        if (null == content) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The query's and the form body's parameters.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        for (String text : new String[] {exchange.getRequestURI().getRawQuery(), body.toString("UTF-8")}) {
            if (null != text && !text.isEmpty()) {
                for (String pair : text.split("&")) {
                    int eq = pair.indexOf('=');
                    params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        return params;
    }

    private static String decode(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, "UTF-8");
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
