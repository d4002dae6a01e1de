package shop.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the sticker shop's content server, which cannot be had here: a small HTTP server
 * on this machine. It builds the shop config (/config.json) from the pack folders it holds, one
 * folder a pack with its images inside and an empty file "premium" marking a premium pack, and
 * serves each pack as a zip (/packs/NAME.zip) and its first image as the thumbnail
 * (/packs/NAME.png).
 */
public class ShopServer {
    public final File packs;
    /** The update prompt the config asks for: 0 none, 1 optional, 2 forced. */
    public int update;
    public HttpServer server;

    public ShopServer(File packs) {
        this.packs = packs;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public final void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String name = path.replaceFirst("^/packs/", "").replaceFirst("\\.(zip|png)$", "");
        File folder = new File(packs, name);
        byte[] body = null;
        if (path.equals("/config.json")) {
            body = config(base).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/packs/") && folder.isDirectory()) {
            body = path.endsWith(".zip") ? zip(folder) : Files.readAllBytes(images(folder)[0].toPath());
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public final String config(String base) {
        StringBuilder json = new StringBuilder("{\"update\":" + update + ",\"stickers\":[");
        File[] folders = packs.listFiles(File::isDirectory);
        Arrays.sort(folders);
        for (int i = 0; i < folders.length; i++) {
            String name = folders[i].getName();
            json.append(i > 0 ? "," : "")
                    .append("{\"folder\":\"").append(name)
                    .append("\",\"zip\":\"").append(base).append("/packs/").append(name).append(".zip")
                    .append("\",\"thumbnail\":\"").append(base).append("/packs/").append(name).append(".png")
                    .append("\",\"premium\":").append(new File(folders[i], "premium").exists()).append("}");
        }
        return json.append("]}").toString();
    }

    public final byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File image : images(folder)) {
                zip.putNextEntry(new ZipEntry(image.getName()));
                zip.write(Files.readAllBytes(image.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    public final File[] images(File folder) {
        File[] images = folder.listFiles((dir, file) -> file.endsWith(".png"));
        Arrays.sort(images);
        return images;
    }
}
