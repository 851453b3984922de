package games.my.mrgs.billing;

/**
 * Stand-in for the store billing services (not rebuilt here): records connection, start and stop,
 * and reports a purchase only when reportPurchase is called.
 */
abstract class StoreBillingStandIn extends MRGSBilling {

    boolean connected;
    int starts;
    int stops;

    @Override
    public String getBillingName() {
        return getClass().getSimpleName();
    }

    @Override
    void startConnection() {
        connected = true;
    }

    @Override
    void onStart() {
        starts++;
    }

    @Override
    void onStop() {
        stops++;
    }

    void reportPurchase(String sku, String transactionId, String userId, String receipt) {
        ((BillingWrapper) MRGSBilling.getInstance()).onPurchase(sku, transactionId, userId, receipt);
    }
}
