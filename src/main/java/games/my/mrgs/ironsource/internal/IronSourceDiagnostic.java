package games.my.mrgs.ironsource.internal;

/**
 * IronSource's part in the integration check.
 */
final class IronSourceDiagnostic {
}
