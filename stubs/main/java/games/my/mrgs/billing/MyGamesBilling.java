package games.my.mrgs.billing;

/** Stand-in for the my-games billing service (not rebuilt here); getInstance() is the last one made. */
final class MyGamesBilling extends StoreBillingStandIn {

    private static volatile MyGamesBilling instance;

    public MyGamesBilling() {
        instance = this;
    }

    public static MyGamesBilling getInstance() {
        return instance;
    }
}
