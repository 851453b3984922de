package games.my.mrgs.billing;

import games.my.mrgs.MRGSModuleParams;

/**
 * The params of the Samsung store, passed to it when the platform is SAMSUNG.
 */
public final class MRGSSamsungBillingParams extends MRGSModuleParams {
}
