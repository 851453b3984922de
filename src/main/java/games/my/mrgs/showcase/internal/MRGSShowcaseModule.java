/*
 * Connects the showcase singleton to the app lifecycle, the transfer manager and remote config.
 * init stores the showcase and registers this module as the transfer delegate for two request
 * names. The first onAppStart triggers a single content load. Upload callbacks are filtered to
 * showcase requests. A parsed "response" map goes to processContentCheck, while a missing response
 * or a failed upload goes to onRequestFailure.
 */
package games.my.mrgs.showcase.internal;

import android.app.Activity;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.showcase.MRGSShowcase;
import games.my.mrgs.utils.MRGSJson;

import java.util.Map;

import org.json.JSONObject;

final class MRGSShowcaseModule extends MRGSLifecycleModule implements MRGSTransferManager.MRGSTransferManagerDelegate, MRGSRemoteConfig.OnUpdateConfigListener {

    private MRGSShowcaseImpl showcase;
    /**
     * This makes loadContent run once per module instance, even if the app returns to the
     * foreground again.
     */
    private boolean onAppStartCalled = false;

    @Override
    public String getName() {
        return MRGSModules.SHOWCASE.moduleName;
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
        return getVersion() + ":" + getBuild();
    }

    @Override
    public boolean init(MRGService service, MRGServiceParams params, Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams, Map<String, JSONObject> configs) {
        MRGSIntegrationCheck.getDiagnosticInfo(ShowcaseDiagnostic.class);
        showcase = (MRGSShowcaseImpl) MRGSShowcase.getInstance();
        MRGServiceImpl serviceImpl = (MRGServiceImpl) service;
        // The same delegate handles both request names. Which one a result belongs to is not
        // checked here, only whether it carries showcase params.
        serviceImpl.registerTransferManagerDelegate("iuas_check_campaign", this);
        serviceImpl.registerTransferManagerDelegate("iuas_test_campaign", this);
        return true;
    }

    @Override
    public void onAppStart(Activity activity) {
        if (showcase != null && !onAppStartCalled) {
            showcase.loadContent(false);
            onAppStartCalled = true;
        }
    }

    @Override
    public void uploadFinished(String data, MRGSMap requestParams) {
        // The delegate may see results for requests that are not showcase requests. Those are
        // ignored.
        if (!isShowcaseRequest(requestParams)) {
            return;
        }
        MRGSMap responseWrapper = MRGSJson.mapWithString(data);
        // A body that cannot be parsed, or that has no "response" key, is treated as a failure.
        if (responseWrapper != null && responseWrapper.containsKey("response")) {
            if (showcase != null) {
                Object response = responseWrapper.get("response");
                // Only a response that is a map is passed on for the content check.
                if (response instanceof MRGSMap) {
                    showcase.processContentCheck((MRGSMap) response);
                }
            }
        } else {
            // Routing through uploadFailed reuses the filter and the failure path, with no error
            // map.
            uploadFailed(null, "Response is null", requestParams);
        }
    }

    @Override
    public void uploadFailed(MRGSMap error, String errorMessage, MRGSMap requestParams) {
        if (!isShowcaseRequest(requestParams)) {
            return;
        }
        if (showcase != null) {
            showcase.onRequestFailure(error, errorMessage, requestParams);
        }
    }

    private boolean isShowcaseRequest(MRGSMap requestParams) {
        // A request counts as showcase when its params have a non-null value at SENDING_PARAMS
        // then showcase.
        return requestParams != null && requestParams.getFromPath("SENDING_PARAMS", "showcase") != null;
    }

    @Override
    public void onConfigUpdated(MRGSConfig newConfig) {
        // showcase is assigned in init, so this expects init to have run first.
        showcase.onConfigUpdated(newConfig);
    }
}
