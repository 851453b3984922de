package games.my.mrgs.billing;

/** Stand-in for the Huawei store billing service (not rebuilt here). */
final class HuaweiBilling extends StoreBillingStandIn {

    static HuaweiBilling newInstance() {
        return new HuaweiBilling();
    }
}
