/*
 * Wraps the raw body of a successful integration-check response, handed to each interceptor
 * unparsed.
 */
package games.my.mrgs.internal.integration;

public final class CheckIntegrationResult {

    private final String originalResponse;

    public CheckIntegrationResult(String originalResponse) {
        this.originalResponse = originalResponse;
    }

    /**
     * The server's answer as it came.
     */
    public String getOriginalResponse() {
        return originalResponse;
    }
}
