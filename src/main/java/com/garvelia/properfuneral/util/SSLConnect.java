/*
 * Sends one JSON POST over HTTPS and reads the whole response body into a UTF-8 string.
 */
package com.garvelia.properfuneral.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class SSLConnect {

    /** POSTs the JSON over HTTPS and returns the response body; any failure throws. */
    public String postHttpsWithJSON(String url, String json) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        // The body is written and its stream closed before any reading starts, because
        // getInputStream completes the request and waits for the response.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // HttpURLConnection throws IOException here on an HTTP status of 400 or above, so an error
        // body is never returned; the finally block still disconnects.
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        // The body is decoded as UTF-8 whatever charset the response header names.
        return body.toString("UTF-8");
    }
}
