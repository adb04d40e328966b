/*
 * upload starts a thread that calls post to write the whole multipart body. It then reads the
 * status code and, only for 200, reads the reply body with readAll, and the result decides between
 * onResponse and onError. The map's headers are set after Content-Type, so a Content-Type entry in
 * the map replaces the multipart one.
 */
package com.beldetro.single.net.upload;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Uploads one file as a multipart/form-data POST (part "file") on its own thread. The listener is
 * called on that thread: progress while sending, then onResponse with the answer body, or onError
 * with the HTTP code (-1 when the connection failed).
 */
public class HttpUrlConnectUpLoader {

    public interface ResponseListener {
        void onError(int responseCode);

        void onResponse(String response);

        void progress(long total, long progress);
    }

    /**
     * This same string opens the part and, with a trailing --, closes the body, so it must not
     * appear inside the file bytes.
     */
    private static final String BOUNDARY = "----KYUploadBoundary7MA4YWxkTrZu0gW";
    /**
     * Multipart framing uses CRLF line endings.
     */
    private static final String LINE_END = "\r\n";

    private final String url;
    private final Map<String, String> headers;

    public HttpUrlConnectUpLoader(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public void upload(final String filePath, final ResponseListener listener) {
        new Thread() {
            @Override
            public void run() {
                int code;
                String body;
                try {
                    HttpURLConnection conn = post(new File(filePath), listener);
                    code = conn.getResponseCode();
                    // Only 200 counts as success. Any other code, such as 201 or 500, leaves body
                    // null and is passed to onError.
                    body = code == HttpURLConnection.HTTP_OK ? readAll(conn.getInputStream()) : null;
                    conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                    // -1 marks a failure before any usable reply was read, such as a timeout or a
                    // file that cannot be opened.
                    code = -1;
                    body = null;
                }
                // A 200 with an empty body still gives "", which is not null, so it goes to
                // onResponse.
                if (body != null) {
                    listener.onResponse(body);
                } else {
                    listener.onError(code);
                }
            }
        }.start();
    }

    private HttpURLConnection post(File file, ResponseListener listener) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Allows 15 s to connect and 30 s for each read. A timeout raises an IOException, which
        // upload reports as onError(-1).
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // Opening the output stream commits the request headers, so every setRequestProperty call
        // has to come before it.
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        // Part header: the boundary line, a disposition naming the form field file and the file's
        // name, the content type, and then an empty line before the raw bytes.
        out.write(("--" + BOUNDARY + LINE_END
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
        long total = file.length();
        long sent = 0;
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
            sent += length;
            // Called after each chunk with the bytes written so far. For a 10000-byte file it
            // reports 4096, 8192 and then 10000.
            listener.progress(total, sent);
        }
        in.close();
        // A CRLF ends the file bytes, then the boundary with a trailing -- closes the multipart
        // body.
        out.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
        out.flush();
        out.close();
        return conn;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, length);
        }
        in.close();
        // Decodes the reply as UTF-8, whatever charset the server declares.
        return bytes.toString("UTF-8");
    }
}
