package games.my.mrgs.internal.api;

import java.io.IOException;

/**
 * Sees each request of a client and may proceed with it more than once.
 */
public interface Interceptor {

    HttpResponse intercept(Chain chain) throws IOException;

    interface Chain {

        HttpRequest request();

        HttpResponse proceed(HttpRequest request) throws IOException;
    }
}
