package games.my.mrgs.billing;

/** Stand-in for the Facebook cloud store billing service (not rebuilt here). */
final class FacebookCloudBilling extends StoreBillingStandIn {

    static FacebookCloudBilling newInstance() {
        return new FacebookCloudBilling();
    }
}
