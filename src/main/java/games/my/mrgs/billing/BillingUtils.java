/*
 * Helpers for the billing package; findSamsungParams looks the params up by their class in the map
 * of module params.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGSModuleParams;

import java.util.Map;

import org.json.JSONObject;

final class BillingUtils {

    private BillingUtils() {
    }

    /**
     * The Samsung params among the module params, or null.
     */
    static MRGSSamsungBillingParams findSamsungParams(Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams,
                                                      Map<String, JSONObject> configMap) {
        // A missing entry gives null; the cast relies on each entry being stored under its own
        // class.
        return (MRGSSamsungBillingParams) moduleParams.get(MRGSSamsungBillingParams.class);
    }
}
