// Stand-in for the app's servers (device report, version check, APK, uploads, firmware) and the SDK's serial check, on 127.0.0.1: it answers from the data files of its folder and keeps what it receives.
package com.torbelio.stub;

import com.torbelio.voice.mobile.base.task.NetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;

public class StandInServer extends NanoHTTPD {
    /** The stock data folder: the answers to the device report, the version check and the firmware query, the APK and the firmware file. */
    public static final File DATA = new File("stubs/test/resources/server");

    private final File dir;
    /** Where uploaded files are stored. */
    public final File uploads;
    /** Every request as "METHOD /path", and the fields of every device report. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

    public StandInServer(File dir) throws IOException {
        super("127.0.0.1", 0);
        this.dir = dir;
        uploads = Files.createTempDirectory("uploads").toFile();
        start(SOCKET_READ_TIMEOUT, true);
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    /** Points the app's servers (NetUtil's setting) and the SDK's serial check at this server. */
    public void point() {
        System.setProperty(NetUtil.SERVER_PROPERTY, url());
        System.setProperty("swiss.auth.url", url() + "/v1/auth/checkSerialNumber");
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        requests.add(session.getMethod() + " " + uri);
        try {
            Map<String, String> files = new HashMap<>();
            if (session.getMethod() == Method.POST) session.parseBody(files);
            switch (uri) {
                case "/user/upsert":
                    Map<String, String> report = new HashMap<>();
                    for (Map.Entry<String, List<String>> p : session.getParameters().entrySet()) report.put(p.getKey(), p.getValue().get(0));
                    reports.add(report);
                    return file(new File(dir, "upsert.json"));
                case "/upgrade/checkversion.json":
                    return file(new File(dir, "checkversion.json"));
                case "/v1/firmware/getByType":
                    return file(new File(dir, "firmware.json"));
                case "/upload":
                    String name = new File(session.getParameters().get("file").get(0)).getName();
                    Files.copy(Paths.get(files.get("file")), new File(uploads, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    return newFixedLengthResponse(Response.Status.OK, "application/json", "{\"url\":\"" + url() + "/uploads/" + name + "\"}");
                case "/v1/auth/checkSerialNumber":
                    return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "serial number refused");
            }
            String name = uri.substring(uri.lastIndexOf('/') + 1);
            return file(uri.startsWith("/uploads/") ? new File(uploads, name) : new File(dir, name));
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    private Response file(File file) throws IOException {
        if (!file.isFile()) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        String mime = file.getName().endsWith(".json") ? "application/json" : "application/octet-stream";
        return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());
    }
}
