/*
 * Holds the status code and body text of a finished exchange. isSuccessful accepts only codes 200
 * to 299, so a 304 or a 404 counts as failure.
 */
package games.my.mrgs.internal.api;

public final class HttpResponse {

    private final int code;
    private final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public int code() {
        return code;
    }

    public String body() {
        return body;
    }
}
