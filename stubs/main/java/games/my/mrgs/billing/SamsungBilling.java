package games.my.mrgs.billing;

/** Stand-in for the Samsung store billing service (not rebuilt here). */
final class SamsungBilling extends StoreBillingStandIn {

    final MRGSSamsungBillingParams params;

    private SamsungBilling(MRGSSamsungBillingParams params) {
        this.params = params;
    }

    static SamsungBilling newInstance(MRGSSamsungBillingParams params) {
        return new SamsungBilling(params);
    }
}
