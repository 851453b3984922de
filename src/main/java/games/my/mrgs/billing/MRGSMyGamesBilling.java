/*
 * Gives one shared MyGames billing object for the whole process, created on first request as a
 * MyGameBillingWrapper.
 */
package games.my.mrgs.billing;

public abstract class MRGSMyGamesBilling extends MRGSBilling {

    static final String TAG = "MRGSMyGamesBilling";

    public static final String BILLING_MY_GAMES = "my-games";

    private static volatile MRGSMyGamesBilling instance;

    public static MRGSMyGamesBilling getInstance() {
        // Double-checked locking: the volatile field is read once on the fast path, and rechecked
        // under the class lock so concurrent first calls create one wrapper.
        MRGSMyGamesBilling localInstance = instance;
        if (localInstance == null) {
            synchronized (MRGSMyGamesBilling.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = (localInstance = new MyGameBillingWrapper());
                }
            }
        }
        return localInstance;
    }
}
