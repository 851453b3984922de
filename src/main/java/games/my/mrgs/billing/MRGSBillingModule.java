/*
 * Sets up the billing module and routes server receipt-check replies back into the shared billing
 * wrapper. On init it registers itself as the transfer delegate for "BankCheckReceipt" and
 * installs the MyGames billing. It then either applies a configured billing substitution or builds
 * and connects a store billing chosen by platform. Activity start and stop are forwarded to the
 * same wrapper, which also receives requestSuccess or requestFail from the upload callbacks.
 * Integration check requests are tagged so the server sees billing in use.
 */
package games.my.mrgs.billing;

import android.app.Activity;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.billing.internal.BillingDiagnostic;
import games.my.mrgs.billing.internal.MRGSPayLog;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.integration.CheckIntegrationRequest;
import games.my.mrgs.internal.integration.CheckIntegrationResult;
import games.my.mrgs.internal.integration.CoreDiagnostic;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.integration.OnIntegrationInterceptor;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.Map;

import org.json.JSONObject;

final class MRGSBillingModule
    extends MRGSLifecycleModule
    implements MRGSTransferManager.MRGSTransferManagerDelegate, OnIntegrationInterceptor {

    private static final String TAG = "MRGSBilling";
    /**
     * Post parameter name sent with integration check requests; onInterceptRequest always sets it
     * to 1.
     */
    private static final String KEY_BILLING_ENABLED = "is_using_mrgs_bank";

    @Override
    public boolean init(MRGService service,
                        MRGServiceParams params,
                        Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> modulesParams,
                        Map<String, JSONObject> configMap) {
        // Both diagnostic records are fetched before any billing is chosen, and the core record is
        // told billing is enabled, whichever path init takes below.
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class);
        MRGSIntegrationCheck.getDiagnosticInfo(CoreDiagnostic.class).billingEnabled();

        ((MRGServiceImpl) service).registerTransferManagerDelegate("BankCheckReceipt", this);

        // The MyGames wrapper always gets a new MyGamesBilling base here, before the substitution
        // check, so it is ready even when a platform store is used.
        initializeMyGamesBilling();

        BillingWrapper instance = (BillingWrapper) MRGSBilling.getInstance();
        // A non-empty substitution ends init early: no platform store is created or connected.
        // Only the value "my-games" swaps the base to the MyGames singleton; any other value
        // leaves the wrapper as it was.
        if (MRGSStringUtils.isNotEmpty(params.getBillingSubstitution())) {
            if (params.getBillingSubstitution().equals(MRGSMyGamesBilling.BILLING_MY_GAMES)) {
                MRGSLog.d("MRGSBilling: Use MRGSMyGames billing as default.");
                instance.setBase(MyGamesBilling.getInstance());
            }
            return true;
        }

        // An already initialised wrapper keeps its current billing, so a second init does not
        // replace or reconnect it.
        if (!instance.isInitialised()) {
            MRGSLog.d("MRGSBilling: use default billing behaviour.");
            // The Samsung params are looked up from module params or the config map, but
            // createBillingInstance only uses them for the SAMSUNG platform.
            MRGSSamsungBillingParams samsungBillingParams = BillingUtils.findSamsungParams(modulesParams, configMap);

            // The base is set before startConnection so the connection is opened on the newly
            // chosen store.
            instance.setBase(createBillingInstance(params, samsungBillingParams));
            instance.startConnection();
        } else {
            MRGSLog.d("MRGSBilling: already have an initialized billing: " + instance.getBillingName());
        }
        return true;
    }

    private void initializeMyGamesBilling() {
        ((MyGameBillingWrapper) MRGSMyGamesBilling.getInstance()).setBase(new MyGamesBilling());
    }

    /**
     * Picks one store billing per platform; any other platform value, including null, falls
     * through to BillingStub.
     */
    private MRGSBilling createBillingInstance(MRGServiceParams params, MRGSSamsungBillingParams samsungBillingParams) {
        MRGSPlatform platform = params.getPlatform();
        if (platform == MRGSPlatform.ANDROID) {
            return GoogleBilling.newInstance();
        } else if (platform == MRGSPlatform.AMAZON) {
            return AmazonBilling.newInstance();
        } else if (platform == MRGSPlatform.FACEBOOK_CLOUD) {
            return FacebookCloudBilling.newInstance();
        } else if (platform == MRGSPlatform.HUAWEI) {
            return HuaweiBilling.newInstance();
        } else if (platform == MRGSPlatform.SAMSUNG) {
            return SamsungBilling.newInstance(samsungBillingParams);
        }
        return BillingStub.newInstance();
    }

    @Override
    public String getName() {
        return MRGSModules.BILLING.moduleName;
    }

    @Override
    public String getVersion() {
        return "6.9.3";
    }

    @Override
    public String getBuild() {
        return String.valueOf(11385);
    }

    @Override
    public String getVersionString() {
        // For example, version 6.9.3 and build 11385 give "6.9.3:11385".
        return getVersion() + ":" + getBuild();
    }

    @Override
    public void onStart(Activity activity) {
        ((BillingWrapper) MRGSBilling.getInstance()).onStart();
    }

    @Override
    public void onStop(Activity activity) {
        ((BillingWrapper) MRGSBilling.getInstance()).onStop();
    }

    //MRGSTransferManagerDelegate
    @Override
    public void uploadFinished(String json, MRGSMap params) {
        MRGSLog.d("MRGSBillingModule uploadFinished");
        MRGSMap answer = MRGSJson.mapWithString(json);
        // A reply that is unparseable or has no "action" key is dropped without calling the
        // wrapper, so the pending request gets no success or failure here.
        if ((answer == null) || (answer.valueForKey("action") == null)) {
            return;
        }

        //если стат для проверки, ничего дальше не делаем
        Object isStatOnly = params.getFromPath("SENDING_PARAMS", "PAYMENT_STAT_ONLY");
        // Requests flagged PAYMENT_STAT_ONLY under SENDING_PARAMS stop here, before any callback;
        // the flag is cast to Boolean, so it must be stored as one.
        if ((isStatOnly != null) && ((Boolean) isStatOnly)) {
            return;
        }

        Object errorText = answer.valueForKey("errorText");
        Object sq = answer.valueForKey("sq");

        // The presence of "errorText" alone marks failure with code 5; for example errorText "bad"
        // becomes "[SrvAns]bad". A missing "sq" becomes an empty string in both branches.
        if (errorText != null) {
            String displayString = "[SrvAns]" + errorText.toString();
            String sqText = sq != null ? sq.toString() : "";
            ((BillingWrapper) MRGSBilling.getInstance()).requestFail(5, displayString, sqText, params);
        } else {
            // A success reply is expected to carry "response", taken as the sku id, since toString
            // is called on it directly.
            String skuid = answer.valueForKey("response").toString();
            String sqText = sq != null ? sq.toString() : "";
            ((BillingWrapper) MRGSBilling.getInstance()).requestSuccess(skuid, sqText, params);
        }
    }

    @Override
    public void uploadFailed(MRGSMap data, String error, MRGSMap params) {
        MRGSLog.error("MRGSBillingModule uploadFailed error = " + error);
        // The action name is read from data, then "params", then "GET"; if any level is missing
        // the method returns without notifying the wrapper.
        if (data == null) {
            return;
        }

        MRGSMap httpParams = (MRGSMap) data.valueForKey("params");
        if (httpParams == null) {
            return;
        }

        MRGSMap getParams = (MRGSMap) httpParams.valueForKey("GET");
        if (getParams == null) {
            return;
        }

        String action = (String) getParams.valueForKey("action");
        MRGSPayLog.log("uploadFailed", action + " - " + error);
        // For example action "check" and error "timeout" give "[NetProblem] check - timeout"; a
        // null error gives "[NetProblem] check - unknown".
        String displayString = error != null ? "[NetProblem] " + action + " - " + error
            : "[NetProblem] " + action + " - unknown";

        ((BillingWrapper) MRGSBilling.getInstance()).requestFail(6, displayString, null, params);
    }

    //OnIntegrationInterceptor
    @Override
    public void onIntegrationResult(CheckIntegrationResult result) {
        //Nothing to do here
    }

    @Override
    public void onInterceptRequest(CheckIntegrationRequest request) {
        request.addPostParam(KEY_BILLING_ENABLED, 1);
    }
}
