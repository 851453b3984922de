/*
 * Runs one request through the client's interceptor list by recursion. Each interceptor gets a
 * chain whose proceed calls the next index, and after the last interceptor the client sends the
 * request over the network. An interceptor may call proceed several times, as the retry
 * interceptor does, and each such call runs every later interceptor again.
 */
package games.my.mrgs.internal.api;

import java.io.IOException;
import java.util.List;

/**
 * One request of a client, run through its interceptors in order, then over the network.
 */
public final class Call {

    private final RestClient client;
    private final HttpRequest request;

    Call(RestClient client, HttpRequest request) {
        this.client = client;
        this.request = request;
    }

    public HttpResponse execute() throws IOException {
        return proceed(0, request);
    }

    private HttpResponse proceed(int index, HttpRequest request) throws IOException {
        List<Interceptor> interceptors = client.interceptors();
        // An index equal to the size means every interceptor has passed. With no interceptors,
        // index 0 goes straight to send.
        if (index == interceptors.size()) {
            return client.send(request);
        }
        return interceptors.get(index).intercept(new Interceptor.Chain() {
            @Override
            public HttpRequest request() {
                return request;
            }

            @Override
            public HttpResponse proceed(HttpRequest next) throws IOException {
                // The request handed to proceed goes on, not the original one, so an interceptor
                // can replace it.
                return Call.this.proceed(index + 1, next);
            }
        });
    }
}
