/*
 * Holds one flag that only ever goes from false to true; the integration check sends it as
 * is_billing_enabled, 1 or 0.
 */
package games.my.mrgs.internal.integration;

/**
 * What the core reports in the integration check.
 */
public final class CoreDiagnostic {

    private volatile boolean billingEnabled = false;

    public void billingEnabled() {
        billingEnabled = true;
    }

    public boolean isBillingEnabled() {
        return billingEnabled;
    }

    @Override
    public String toString() {
        return "CoreDiagnostic{billingEnabled=" + billingEnabled + "}";
    }
}
