package com.mivario.waveit.server;

import com.google.gson.Gson;
import com.mivario.waveit.models.WaveDTO;
import com.mivario.waveit.models.WaveFile;
import com.mivario.waveit.requests.ServerRequest;
import com.mivario.waveit.requests.ServerResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's wave server, which can't be had here: stores waves under their codes and
 * keeps uploaded files, in memory and a temporary folder, on 127.0.0.1.
 * Alone: java com.mivario.waveit.server.WaveServer PORT
 */
public class WaveServer {
    public final Map<String, WaveDTO> waves = new ConcurrentHashMap<>();
    private final File uploads = Files.createTempDirectory("uploads").toFile();
    private final Gson gson = new Gson();
    private final HttpServer server;

    public WaveServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/waves", this::waves);
        server.createContext("/wave/api/UploadToServer.php", this::upload);
        server.createContext("/wave/api/uploads/", this::download);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    // POST /waves stores a ServerRequest's wave; GET /waves/{code} answers the one stored under code
    private void waves(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            WaveDTO sent = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8),
                    ServerRequest.class).getWaveDTO();
            WaveDTO wave = waves.computeIfAbsent(sent.getCode(), code -> new WaveDTO());
            synchronized (wave) {
                wave.setCode(sent.getCode());
                if (sent.getText() != null) {
                    wave.setText(sent.getText());
                }
                if (sent.getFileName() != null) {
                    wave.getFileNames().add(sent.getFileName());
                    wave.getFilePaths().add(sent.getFilePath());
                }
            }
            send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        WaveDTO wave = waves.get(exchange.getRequestURI().getPath().substring("/waves/".length()));
        if (wave == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        ServerResponse response = new ServerResponse();
        response.setMessage("ok");
        response.setWaveDTO(wave);
        synchronized (wave) {
            send(exchange, 200, gson.toJson(response).getBytes(StandardCharsets.UTF_8));
        }
    }

    // Keeps the multipart part "uploaded_file" under its file name and answers a WaveFile
    private void upload(HttpExchange exchange) throws IOException {
        String boundary = "--" + exchange.getRequestHeaders().getFirst("Content-Type").split("boundary=")[1];
        String body = new String(readAll(exchange), StandardCharsets.ISO_8859_1);
        for (String part : body.split(boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"uploaded_file\"")) {
                continue;
            }
            String name = part.substring(0, headerEnd).split("filename=\"")[1].split("\"")[0];
            File file = new File(uploads, new File(name).getName());
            Files.write(file.toPath(), part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            WaveFile waveFile = new WaveFile();
            waveFile.setFile(file);
            send(exchange, 200, gson.toJson(waveFile).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 400, new byte[0]);
    }

    // GET /wave/api/uploads/{name} serves a kept file
    private void download(HttpExchange exchange) throws IOException {
        File file = new File(uploads, new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = exchange.getRequestBody().read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        new WaveServer(Integer.parseInt(args[0]));
        System.out.println("Wave server on http://127.0.0.1:" + args[0]);
    }
}
