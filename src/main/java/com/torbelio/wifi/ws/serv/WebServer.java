/*
 * Answers each HTTP request from the folders the service was given. serve wraps respond and turns
 * any I/O or upload failure into the 503 page. respond checks storage and renders the index; for
 * any other path it resolves the URI under rootDir and accepts it only inside an appointed folder
 * before deleting or uploading. Each delete, stored file and progress step is reported through the
 * service's broadcast, and both actions end in a redirect to /.
 */
package com.torbelio.wifi.ws.serv;

import android.content.Intent;
import android.text.TextUtils;

import com.torbelio.wifi.ws.Constants;
import com.torbelio.wifi.ws.service.WebService;
import com.torbelio.wifi.ws.util.CommonUtil;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.util.Streams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;

import fi.iki.elonen.NanoFileUpload;
import fi.iki.elonen.NanoHTTPD;

/**
 * The HTTP side of the Wi-Fi transfer. It serves rootDir, limited to the appointed folders:
 * GET / lists their files with an upload form and a delete button each; a multipart POST to an
 * appointed folder stores the files sent; a POST to a path with ?delete deletes it. A path outside
 * the appointed folders gets the 403 page, a missing one 404, and everything when storage is not
 * mounted or a file cannot be stored 503.
 */
public class WebServer extends NanoHTTPD {

    private static final String MIME_HTML_UTF8 = "text/html; charset=utf-8";

    private final WebService service;
    private final String rootDir;
    /**
     * Each entry must begin with rootDir, because listFiles cuts rootDir off it to build form
     * actions; isAppointed compares canonical forms.
     */
    private final String[] appointDirs;

    public WebServer(WebService service, String rootDir, String[] appointDirs) {
        super(Constants.Config.PORT);
        this.service = service;
        this.rootDir = rootDir;
        this.appointDirs = appointDirs;
    }

    @Override
    public Response serve(IHTTPSession session) {
        Response response;
        try {
            response = respond(session);
        } catch (IOException | FileUploadException e) {
            // A failing template read, path resolution or upload stream ends here as the 503 page.
            response = page(Response.Status.SERVICE_UNAVAILABLE, "503.html");
        }
        // A body the server did not read must not be taken for the next request.
        if (session.getMethod() == Method.POST) {
            response.closeConnection(true);
        }
        return response;
    }

    private Response respond(IHTTPSession session) throws IOException, FileUploadException {
        if (!CommonUtil.getSingleton().isExternalStorageMounted()) {
            return page(Response.Status.SERVICE_UNAVAILABLE, "503.html");
        }
        String uri = session.getUri();
        if ("/".equals(uri) && session.getMethod() == Method.GET) {
            // {{ files }} is replaced as plain text after TempCacheFilter has rendered the {% %}
            // tags.
            return newFixedLengthResponse(Response.Status.OK, MIME_HTML_UTF8,
                    TempCacheFilter.render("index.html").replace("{{ files }}", listFiles()));
        }
        // Any .. in the URI is resolved only by the canonical path in isAppointed, so that check
        // has to come before exists and every file operation.
        File file = new File(rootDir, uri);
        if (!isAppointed(file)) {
            return page(Response.Status.FORBIDDEN, "403.html");
        }
        if (!file.exists()) {
            return page(Response.Status.NOT_FOUND, "404.html");
        }
        // The bare ?delete query written by listFiles marks a delete; the result is sent as "0" or
        // "1", as OnWsListener expects.
        if (session.getMethod() == Method.POST && session.getParameters().containsKey("delete")) {
            boolean deleted = deleteAll(file);
            service.broadcast(new Intent(Constants.ACTION_FILE_DELETED)
                    .putExtra(Constants.EXTRA_PATH, file.getPath())
                    .putExtra(Constants.EXTRA_RESULT, deleted ? "0" : "1"));
            return redirectHome();
        }
        String type = session.getHeaders().get("content-type");
        // Uploads are taken only into an existing folder and only with a multipart body; any other
        // request that got this far gets 403.
        if (session.getMethod() == Method.POST && file.isDirectory() && type != null && type.startsWith("multipart/")) {
            upload(session, file);
            return redirectHome();
        }
        return page(Response.Status.FORBIDDEN, "403.html");
    }

    private void upload(IHTTPSession session, File dir) throws IOException, FileUploadException {
        // Streams the parts straight to their files; no item factory is needed for that.
        NanoFileUpload upload = new NanoFileUpload(null);
        upload.setProgressListener(new ProgressListener() {
            private long lastPercent = -2;

            @Override
            public void update(long bytesRead, long contentLength, int items) {
                // Integer percent of a known length, or -1 when it is unknown; the starting -2 is
                // never produced, so the first call always sends. With a length of 2000, reads of
                // 500 and 510 bytes both give 25, so only the first is broadcast.
                long percent = contentLength > 0 ? bytesRead * 100 / contentLength : -1;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    service.broadcast(new Intent(Constants.ACTION_FILE_UPDATE)
                            .putExtra(Constants.EXTRA_BYTES_READ, bytesRead)
                            .putExtra(Constants.EXTRA_CONTENT_LENGTH, contentLength)
                            .putExtra(Constants.EXTRA_ITEMS, items));
                }
            }
        });
        // Parts come in order straight off the request stream; each must be read before next()
        // moves on.
        FileItemIterator items = upload.getItemIterator(session);
        while (items.hasNext()) {
            FileItemStream item = items.next();
            if (item.isFormField() || TextUtils.isEmpty(item.getName())) {
                continue;
            }
            // Only the last segment of the sent name is kept, so a/b/song.m4a is stored as
            // dir/song.m4a; an existing file of that name is overwritten.
            File file = new File(dir, new File(item.getName()).getName());
            Streams.copy(item.openStream(), new FileOutputStream(file), true);
            service.broadcast(new Intent(Constants.ACTION_FILE_UPLOADED).putExtra(Constants.EXTRA_PATH, file.getPath()));
        }
    }

    private String listFiles() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String dir : appointDirs) {
            // With rootDir /sdcard and dir /sdcard/Music, the form posts to /Music.
            String path = dir.substring(rootDir.length());
            sb.append("<h2>").append(TextUtils.htmlEncode(new File(dir).getName())).append("</h2>\n")
                    .append("<form method=\"post\" enctype=\"multipart/form-data\" action=\"").append(path)
                    .append("\"><input type=\"file\" name=\"file\" multiple> <input type=\"submit\" value=\"Upload\"></form>\n<ul>\n");
            File[] files = new File(dir).listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File f : files) {
                    sb.append("<li>").append(TextUtils.htmlEncode(f.getName()))
                            .append(" <form method=\"post\" style=\"display:inline\" action=\"").append(path).append('/')
                            .append(URLEncoder.encode(f.getName(), "UTF-8").replace("+", "%20"))
                            .append("?delete\"><input type=\"submit\" value=\"Delete\"></form></li>\n");
                }
            }
            sb.append("</ul>\n");
        }
        return sb.toString();
    }

    private boolean isAppointed(File file) throws IOException {
        // Canonical paths resolve .. and symbolic links, so /Music/../x is compared as /x.
        String path = file.getCanonicalPath();
        for (String dir : appointDirs) {
            String appointed = new File(dir).getCanonicalPath();
            // The added separator keeps a sibling such as /Music2 from matching /Music.
            if (path.equals(appointed) || path.startsWith(appointed + File.separator)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first, since File.delete removes only empty folders; listFiles gives null for a plain
     * file, which ends the recursion. Only the top file's result is returned.
     */
    private static boolean deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        return file.delete();
    }

    private static Response redirectHome() {
        // 303 makes the browser follow with a GET to /, so reloading the list does not resend the
        // POST.
        Response response = newFixedLengthResponse(Response.Status.REDIRECT_SEE_OTHER, MIME_HTML_UTF8, "");
        response.addHeader("Location", "/");
        return response;
    }

    private static Response page(Response.Status status, String name) {
        try {
            return newFixedLengthResponse(status, MIME_HTML_UTF8, TempCacheFilter.render(name));
        } catch (IOException e) {
            // When the template itself cannot be read, the status's own description is sent as
            // plain text, so the status still reaches the browser.
            return newFixedLengthResponse(status, MIME_PLAINTEXT, status.getDescription());
        }
    }
}
