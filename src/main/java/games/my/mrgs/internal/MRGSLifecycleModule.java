/*
 * Base class for the modules the service creates by reflection. Subclasses supply init and their
 * name and version details, and may override the three lifecycle hooks, which do nothing by
 * default.
 */
package games.my.mrgs.internal;

import android.app.Activity;

import java.util.Map;

import org.json.JSONObject;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;

/**
 * A module that MRGService loads by name, inits once and tells of the application's lifecycle.
 */
public abstract class MRGSLifecycleModule {

    /**
     * MRGServiceImpl.start calls this once with empty maps and only logs the result. The module is
     * kept even when it returns false.
     */
    public abstract boolean init(MRGService service,
                                 MRGServiceParams params,
                                 Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams,
                                 Map<String, JSONObject> configs);

    public abstract String getName();

    public abstract String getVersion();

    public abstract String getBuild();

    public abstract String getVersionString();

    public void onAppStart(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }
}
