/*
 * Appends to the static list events each call the SDK core makes on this module: init with the app
 * id, three activity lifecycle callbacks, each config update and each integration result. It also
 * adds a mob_tracking post param of 7 to every integration request it intercepts. The tests read
 * events to check which calls arrived and in what order. The list is static and never cleared
 * here.
 */
package games.my.mrgs.mobtracking;

import android.app.Activity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.integration.CheckIntegrationRequest;
import games.my.mrgs.internal.integration.CheckIntegrationResult;
import games.my.mrgs.internal.integration.OnIntegrationInterceptor;

/** A module that the tests put under a name MRGSModules lists: it records what the core tells it. */
final class MRGSMobTrackingModuleProxy extends MRGSLifecycleModule
        implements MRGSRemoteConfig.OnUpdateConfigListener, OnIntegrationInterceptor {

    /**
     * A copy-on-write list lets the test thread read it while callbacks append to it, without
     * locking.
     */
    static final List<String> events = new CopyOnWriteArrayList<>();

    @Override
    public boolean init(MRGService service, MRGServiceParams params, Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams, Map<String, JSONObject> configs) {
        // The entry records the app id, so a second service() call that ran init again would add
        // "init app-2" and break MRGServiceStartTest's exact list.
        events.add("init " + params.getAppId());
        return true;
    }

    @Override
    public String getName() {
        return "MRGSMobTrackingModuleProxy";
    }

    @Override
    public String getVersion() {
        return "1";
    }

    @Override
    public String getBuild() {
        return "1";
    }

    @Override
    public String getVersionString() {
        return "1:1";
    }

    @Override
    public void onAppStart(Activity activity) {
        events.add("onAppStart");
    }

    @Override
    public void onStart(Activity activity) {
        events.add("onStart");
    }

    @Override
    public void onStop(Activity activity) {
        events.add("onStop");
    }

    @Override
    public void onConfigUpdated(MRGSConfig newConfig) {
        // newConfig's text is matched whole by MRGServiceConnectionsTest, for example "config
        // {\"ironSource\":{\"key\":\"k\"}}".
        events.add("config " + newConfig);
    }

    @Override
    public void onInterceptRequest(CheckIntegrationRequest request) {
        // MRGServiceConnectionsTest reads this 7 back from the body of the recorded /integration
        // request.
        request.addPostParam("mob_tracking", 7);
    }

    @Override
    public void onIntegrationResult(CheckIntegrationResult result) {
        events.add("integration " + result.getOriginalResponse());
    }
}
