/*
 * On init, builds an IronSourceImpl from the app context and the IronSource section of the latest
 * remote config. It installs that object as the base of the wrapper singleton returned by
 * MRGSIronSource.getInstance(). Later remote config updates are pushed into the same wrapper
 * through setConfig. The casts throw ClassCastException if the singleton is not an
 * IronSourceWrapper.
 */
package games.my.mrgs.ironsource.internal;

import android.content.Context;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.config.IronSourceConfig;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.ironsource.MRGSIronSource;

import java.util.Map;

import org.json.JSONObject;

final class MRGSIronSourceModule extends MRGSLifecycleModule implements MRGSRemoteConfig.OnUpdateConfigListener {

    @Override
    public boolean init(MRGService service, MRGServiceParams params, Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams, Map<String, JSONObject> configs) {
        MRGSIntegrationCheck.getDiagnosticInfo(IronSourceDiagnostic.class);
        Context appContext = MRGService.getAppContext();
        MRGSConfig config = MRGSRemoteConfig.getInstance().getLatestConfig();
        // If no remote config has arrived yet, the implementation is built with a null config.
        IronSourceConfig ironSourceConfig = config != null ? config.getIronSourceConfig() : null;

        ((IronSourceWrapper) MRGSIronSource.getInstance()).setBase(new IronSourceImpl(appContext, ironSourceConfig));

        // Init reports success unconditionally, whatever config was found.
        return true;
    }

    @Override
    public String getName() {
        return MRGSModules.IRON_SOURCE.moduleName;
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
        // For example, this gives "6.9.3:11385".
        return getVersion() + ":" + getBuild();
    }

    @Override
    public void onConfigUpdated(MRGSConfig newConfig) {
        IronSourceConfig ironSourceConfig = newConfig.getIronSourceConfig();
        // An update without an IronSource section keeps whatever config the wrapper already holds.
        if (ironSourceConfig != null) {
            ((IronSourceWrapper) MRGSIronSource.getInstance()).setConfig(ironSourceConfig);
        }
    }
}
