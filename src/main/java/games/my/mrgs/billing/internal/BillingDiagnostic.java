package games.my.mrgs.billing.internal;

/**
 * The billing module's entry in the integration check.
 */
public final class BillingDiagnostic {
}
