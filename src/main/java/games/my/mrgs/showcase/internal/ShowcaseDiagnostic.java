package games.my.mrgs.showcase.internal;

/**
 * The showcase's part in the integration check.
 */
final class ShowcaseDiagnostic {
}
