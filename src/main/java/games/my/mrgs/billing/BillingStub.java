package games.my.mrgs.billing;

import games.my.mrgs.billing.internal.MRGSPayLog;

/**
 * The billing of a platform with no store: there is nothing to connect and no purchase can happen.
 */
final class BillingStub extends MRGSBilling {

    private static final String TAG = "BillingStub";

    static BillingStub newInstance() {
        return new BillingStub();
    }

    @Override
    public String getBillingName() {
        return "BillingStub (no store on this platform)";
    }

    @Override
    void startConnection() {
        MRGSPayLog.log(TAG, "no store on this platform, purchases are unavailable");
    }

    @Override
    void onStart() {
    }

    @Override
    void onStop() {
    }
}
