package games.my.mrgs.billing;

/** Stand-in for the Google store billing service (not rebuilt here). */
final class GoogleBilling extends StoreBillingStandIn {

    static GoogleBilling newInstance() {
        return new GoogleBilling();
    }
}
