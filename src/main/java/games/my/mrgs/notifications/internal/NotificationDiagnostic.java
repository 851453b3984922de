/*
 * Keeps the last integration-check response passed to it, replacing any earlier one, and shows it
 * in toString.
 */
package games.my.mrgs.notifications.internal;

/**
 * What the integration check found for notifications.
 */
final class NotificationDiagnostic {

    volatile String response;

    void onIntegrationResult(String response) {
        this.response = response;
    }

    @Override
    public String toString() {
        return "NotificationDiagnostic{response=" + response + "}";
    }
}
