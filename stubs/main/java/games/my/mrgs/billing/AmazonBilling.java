package games.my.mrgs.billing;

/** Stand-in for the Amazon store billing service (not rebuilt here). */
final class AmazonBilling extends StoreBillingStandIn {

    static AmazonBilling newInstance() {
        return new AmazonBilling();
    }
}
