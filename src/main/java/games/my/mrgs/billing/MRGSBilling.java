package games.my.mrgs.billing;

/**
 * The game's billing. getInstance() answers the wrapper over the store that the module chose.
 */
public abstract class MRGSBilling {

    volatile MRGSBillingDelegate delegate;

    public static MRGSBilling getInstance() {
        return BillingWrapper.INSTANCE;
    }

    public abstract String getBillingName();

    public void setDelegate(MRGSBillingDelegate delegate) {
        this.delegate = delegate;
    }

    abstract void startConnection();

    abstract void onStart();

    abstract void onStop();
}
