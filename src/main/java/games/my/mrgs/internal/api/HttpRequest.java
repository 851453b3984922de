/*
 * Immutable request made only through its Builder, holding a URL, a method and an optional body.
 * The builder starts as GET with no body. post sets the method and body together and get clears
 * the body, so whichever of the two is called last wins.
 */
package games.my.mrgs.internal.api;

public final class HttpRequest {

    private final String url;
    private final String method;
    private final String body;

    private HttpRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.body = builder.body;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    /**
     * The JSON body of a POST, null for a GET.
     */
    public String body() {
        return body;
    }

    public static final class Builder {
        private String url;
        private String method = "GET";
        private String body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder get() {
            this.method = "GET";
            this.body = null;
            return this;
        }

        public Builder post(String body) {
            this.method = "POST";
            this.body = body;
            return this;
        }

        public HttpRequest build() {
            // Refuses a missing URL. The method always has a value, and a null body just means no
            // body is sent.
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new HttpRequest(this);
        }
    }
}
