/*
 * Singleton that starts the SDK once. It stores the application context and params, registers
 * activity lifecycle tracking, creates each module named by MRGSModules whose class can be loaded,
 * inits and keeps it, and then fetches the remote config. After that, lifecycle callbacks fan out
 * to every kept module in load order. It also holds the host URL builder and passes transfer
 * delegates on to MRGSTransferManager.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.integration.OnIntegrationInterceptor;
import games.my.mrgs.internal.lifecycle.ActivityLifecycleWatcher;
import games.my.mrgs.internal.lifecycle.OnLifecycleListener;

/**
 * The started SDK: loads the modules that MRGSModules names and the class path holds, inits each
 * once and tells them of the application's lifecycle.
 */
public final class MRGServiceImpl extends MRGService implements OnLifecycleListener {

    /**
     * Created eagerly, so getInstance always returns this one object.
     */
    private static final MRGServiceImpl instance = new MRGServiceImpl();
    /**
     * Volatile, so a context set on one thread is seen by the others.
     */
    private static volatile Context appContext;

    private final MRGSHost host = new MRGSHost();
    private final ActivityLifecycleWatcher lifecycleWatcher = new ActivityLifecycleWatcher();
    private final List<MRGSLifecycleModule> modules = new CopyOnWriteArrayList<>();
    private volatile boolean initialized = false;
    private volatile MRGServiceParams params;

    public static MRGServiceImpl getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Keeps the application context of the given one; null is ignored.
     */
    public static void setAppContext(Context context) {
        if (context != null) {
            // Keeping the application context avoids holding on to an activity. If
            // getApplicationContext returns null, the given context is kept.
            Context application = context.getApplicationContext();
            appContext = application != null ? application : context;
        }
    }

    /**
     * Because the method is synchronized and checks initialized, a second start, even from another
     * thread, only logs and returns.
     */
    public synchronized void start(Context context, MRGServiceParams params) {
        if (initialized) {
            MRGSLog.d("MRGService is already started");
            return;
        }
        setAppContext(context);
        MRGSApplication.getInstance().setAppId(params.getAppId());
        this.params = params;
        // Lifecycle registration needs an Application; with any other context type it is skipped.
        if (appContext instanceof Application) {
            lifecycleWatcher.registerActivityLifecycle((Application) appContext);
        }
        // Modules load in MRGSModules order, which is also the order in which each lifecycle
        // callback reaches them.
        for (MRGSModules name : MRGSModules.values()) {
            MRGSLifecycleModule module = loadModule(name);
            // A module whose class is not on the class path is skipped with no log.
            if (module == null) {
                continue;
            }
            boolean result = module.init(this, params, Collections.emptyMap(), Collections.emptyMap());
            MRGSLog.d("MRGService: module " + module.getName() + " " + module.getVersionString() + " init: " + result);
            modules.add(module);
            // Modules that also implement these listener interfaces are registered before the
            // config fetch and the integration check at the end of start begin.
            if (module instanceof MRGSRemoteConfig.OnUpdateConfigListener) {
                MRGSRemoteConfig.getInstance().addOnUpdateConfigListener((MRGSRemoteConfig.OnUpdateConfigListener) module);
            }
            if (module instanceof OnIntegrationInterceptor) {
                MRGSIntegrationCheck.addInterceptor((OnIntegrationInterceptor) module);
            }
        }
        // initialized becomes true only after every module has been inited and added.
        initialized = true;
        // The listener is attached only once the module list is complete.
        lifecycleWatcher.setOnLifecycleListener(this);
        MRGSRemoteConfig.getInstance().fetch(params.getAppId());
        // The integration check runs only when the params are debuggable.
        if (params.isDebuggable()) {
            MRGSIntegrationCheck.check(params.getAppId());
        }
    }

    /**
     * Returns null without a log when the class is missing. Any other reflection failure is logged
     * and also returns null.
     */
    private static MRGSLifecycleModule loadModule(MRGSModules name) {
        try {
            Class<?> moduleClass = Class.forName(name.fullName());
            Constructor<?> constructor = moduleClass.getDeclaredConstructor();
            // setAccessible lets a non-public no-argument constructor be used.
            constructor.setAccessible(true);
            return (MRGSLifecycleModule) constructor.newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            MRGSLog.error("MRGService: couldn't create module " + name.fullName() + ": " + e);
            return null;
        }
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The params the service was started with, null before.
     */
    public MRGServiceParams getParams() {
        return params;
    }

    /**
     * The activity in the foreground, or the last one that was.
     */
    public Activity getCurrentActivity() {
        return lifecycleWatcher.getCurrentActivity();
    }

    public MRGSHost getHost() {
        return host;
    }

    public void registerTransferManagerDelegate(String action, MRGSTransferManager.MRGSTransferManagerDelegate delegate) {
        MRGSTransferManager.registerDelegate(action, delegate);
    }

    @Override
    public void onApplicationStarted(Activity activity) {
        for (MRGSLifecycleModule module : modules) {
            module.onAppStart(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (MRGSLifecycleModule module : modules) {
            module.onStart(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (MRGSLifecycleModule module : modules) {
            module.onStop(activity);
        }
    }

    /**
     * Application stop is not passed on to the modules.
     */
    @Override
    public void onApplicationStopped(Activity activity) {
    }
}
