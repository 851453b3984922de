package games.my.mrgs.internal.integration;

/**
 * A module's part in the integration check: what it adds to the request and what it does with the
 * answer.
 */
public interface OnIntegrationInterceptor {

    void onInterceptRequest(CheckIntegrationRequest request);

    void onIntegrationResult(CheckIntegrationResult result);
}
