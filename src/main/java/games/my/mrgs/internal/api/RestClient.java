/*
 * Immutable HTTP client that holds timeouts and an interceptor list. newCall wraps a request in a
 * Call, which runs the interceptors and then calls send. send makes one blocking HttpURLConnection
 * exchange and turns any HTTP status, error codes included, into an HttpResponse; only connection
 * and I/O failures throw. newBuilder copies the settings so a variant client can be built.
 */
package games.my.mrgs.internal.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import games.my.mrgs.utils.MRGSStreamUtils;

/**
 * A small HTTP client over HttpURLConnection.
 */
public final class RestClient {

    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final List<Interceptor> interceptors;

    private RestClient(Builder builder) {
        this.connectTimeoutMillis = builder.connectTimeoutMillis;
        this.readTimeoutMillis = builder.readTimeoutMillis;
        // The list is copied and made unmodifiable, so later changes to the builder do not reach a
        // built client.
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.connectTimeoutMillis = connectTimeoutMillis;
        builder.readTimeoutMillis = readTimeoutMillis;
        builder.interceptors.addAll(interceptors);
        return builder;
    }

    public Call newCall(HttpRequest request) {
        return new Call(this, request);
    }

    List<Interceptor> interceptors() {
        return interceptors;
    }

    HttpResponse send(HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();
        try {
            connection.setConnectTimeout(connectTimeoutMillis);
            connection.setReadTimeout(readTimeoutMillis);
            connection.setRequestMethod(request.method());
            // Only a request with a body writes output; a GET sends none.
            if (request.body() != null) {
                byte[] body = request.body().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The length counts UTF-8 bytes, not characters. For example, "é" is one character
                // but two bytes.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream, which can be null; a null
            // stream gives an empty body. For example, a 404 gives HttpResponse(404, the error
            // text).
            InputStream stream = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new HttpResponse(code, stream == null ? "" : MRGSStreamUtils.streamToString(stream));
        } finally {
            // disconnect runs even when a write or a read throws, so the connection is released
            // before the exception leaves.
            connection.disconnect();
        }
    }

    public static final class Builder {
        /**
         * Both timeouts are 10 seconds when the timeout setters are not called.
         */
        private int connectTimeoutMillis = 10_000;
        private int readTimeoutMillis = 10_000;
        private final List<Interceptor> interceptors = new ArrayList<>();

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            // The value is stored as int milliseconds. For example, 5 SECONDS becomes 5000.
            connectTimeoutMillis = (int) unit.toMillis(timeout);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            readTimeoutMillis = (int) unit.toMillis(timeout);
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public RestClient build() {
            return new RestClient(this);
        }
    }
}
