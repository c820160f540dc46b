/*
 * Sends one HTTP request and keeps the status code and body for the caller. prepare fills in the
 * url and JSON body of a POST from a payload. A GET needs url and requestType set directly.
 * execute then sends once with the app key header and stores the answer in responseBody.
 */
package io.selvedex.sdk.network;

import android.content.Context;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.data.DataRegistry;
import io.selvedex.sdk.domain.model.TypedPayload;
import io.selvedex.sdk.param.ParamKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;

/**
 * One HTTP request of the SDK: a JSON POST of a payload to its endpoint, or a GET of url.
 */
public final class ApiRequest {
    /**
     * The constant names are passed to setRequestMethod, so they must stay the exact HTTP verb
     * names.
     */
    public enum StatusCode {
        GET, POST
    }

    /**
     * Applied to both connecting and reading, so one call can wait up to about 20 seconds.
     */
    public static final int TIMEOUT_MS = 10000;

    public final DataRegistry registry;
    public final Context context;
    public String url;
    public StatusCode requestType = StatusCode.POST;
    public String body;
    public String responseBody;

    public ApiRequest(DataRegistry registry, Context context) {
        this.registry = registry;
        this.context = context;
    }

    /**
     * The body is turned into text here, so the request sends the payload as it was at prepare
     * time.
     */
    public ApiRequest prepare(TypedPayload payload) throws JSONException {
        this.url = payload.getEndpoint();
        this.body = payload.toJson().toString();
        this.requestType = StatusCode.POST;
        return this;
    }

    /**
     * Sends the request once and keeps the answer's body; returns the HTTP code, or -1 when no
     * answer came.
     */
    public int execute() {
        // Cleared first so that a failed call never leaves the previous answer in place.
        responseBody = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(requestType.name());
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The header is sent only when there is a registry and it holds an app key.
            String appKey = registry == null ? null : registry.getString(ParamKey.STRING_APPKEY, null);
            if (appKey != null) {
                connection.setRequestProperty("abx-appkey", appKey);
            }
            // Only a POST with a body opens the output stream; a GET sends nothing.
            if (requestType == StatusCode.POST && body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream, which HttpURLConnection may
            // return as null when there is no error body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                try (InputStream stream = in) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                    // Read in 4096-byte chunks and decoded as UTF-8.
                    responseBody = bytes.toString("UTF-8");
                }
            }
            return code;
        } catch (IOException | RuntimeException e) {
            AbxLog.w("ApiRequest " + url + " failed: " + e, true);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
