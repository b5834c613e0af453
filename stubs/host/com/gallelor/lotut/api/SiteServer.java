package com.gallelor.lotut.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Stand-in for every site and video host: an HTTP server on 127.0.0.1 that answers from a folder
 * of pages. https://HOST/PATH?QUERY (or a POST whose form body is QUERY) gets FOLDER/HOST/PATH?QUERY
 * where it exists, else FOLDER/HOST/PATH, else 404. A page that begins "HTTP/1.1 " is the whole
 * answer: status line, headers, a blank line and the body. Any other page is a 200 body.
 */
public final class SiteServer {

    private SiteServer() {}

    /**
     * Serves folder and points ApiClient at it: every request goes to this server, its host kept.
     */
    public static HttpServer start(File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> answer(folder, exchange));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        int port = server.getAddress().getPort();
        ApiClient.client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            return chain.proceed(request.newBuilder()
                    .url(request.url().newBuilder().scheme("http").host("127.0.0.1").port(port).build())
                    .header("Host", request.url().host())
                    .build());
        }).build();
        return server;
    }

    private static void answer(File folder, HttpExchange exchange) throws IOException {
        String query = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        String base = folder.getPath() + "/" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
        File page = new File(base + "?" + URLDecoder.decode(String.valueOf(query), StandardCharsets.UTF_8));
        if (!page.isFile()) {
            page = new File(base);
        }
        if (!page.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String text = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
        int status = 200;
        if (text.startsWith("HTTP/1.1 ")) {
            String[] parts = text.split("\r?\n\r?\n", 2);
            String[] head = parts[0].split("\r?\n");
            status = Integer.parseInt(head[0].split(" ")[1]);
            for (int i = 1; i < head.length; i++) {
                String[] header = head[i].split(":", 2);
                exchange.getResponseHeaders().add(header[0].trim(), header[1].trim());
            }
            text = parts.length > 1 ? parts[1] : "";
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
