package games.my.mrgs.billing;

/**
 * The one MRGSMyGamesBilling: forwards to the my-games billing that the module sets.
 */
final class MyGameBillingWrapper extends MRGSMyGamesBilling {

    volatile MRGSBilling base;

    void setBase(MRGSBilling base) {
        this.base = base;
    }

    @Override
    public String getBillingName() {
        return base.getBillingName();
    }

    @Override
    void startConnection() {
        base.startConnection();
    }

    @Override
    void onStart() {
        base.onStart();
    }

    @Override
    void onStop() {
        base.onStop();
    }
}
