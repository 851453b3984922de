/*
 * Runs one background GET against the host's config URL for the given app id, parses the body as a
 * JSON object, stores it as the latest config and then calls each registered listener with it
 * inside that same background task. A non-success status or any exception, including a body that
 * is not a JSON object, is only logged, and the previous config stays in place. A listener added
 * after a fetch has finished is not called with that config and must read getLatestConfig itself.
 */
package games.my.mrgs.internal.config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.RestClient;
import games.my.mrgs.utils.MRGSThreadUtil;

/**
 * Fetches the application's config from the server, keeps the latest and tells each listener.
 */
public final class MRGSRemoteConfig {

    public interface OnUpdateConfigListener {
        void onConfigUpdated(MRGSConfig newConfig);
    }

    private static final MRGSRemoteConfig instance = new MRGSRemoteConfig();

    /**
     * Copy-on-write, so a listener can be added while a fetch is looping over the list without
     * disturbing that loop.
     */
    private final List<OnUpdateConfigListener> listeners = new CopyOnWriteArrayList<>();
    private final RestClient client = new RestClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private volatile MRGSConfig latestConfig;

    public static MRGSRemoteConfig getInstance() {
        return instance;
    }

    /**
     * Null until a config has been fetched.
     */
    public MRGSConfig getLatestConfig() {
        return latestConfig;
    }

    public void addOnUpdateConfigListener(OnUpdateConfigListener listener) {
        listeners.add(listener);
    }

    public void fetch(String appId) {
        MRGSThreadUtil.invokeInBackground(() -> {
            try {
                String url = MRGServiceImpl.getInstance().getHost().config(appId);
                HttpResponse response = client.newCall(new HttpRequest.Builder().url(url).get().build()).execute();
                if (!response.isSuccessful()) {
                    MRGSLog.error("MRGSRemoteConfig: couldn't fetch config, status " + response.code());
                    return;
                }
                MRGSConfig config = new MRGSConfig(new JSONObject(response.body()));
                // Stored before the listeners run, so a listener that calls getLatestConfig sees
                // the new config.
                latestConfig = config;
                for (OnUpdateConfigListener listener : listeners) {
                    listener.onConfigUpdated(config);
                }
            } catch (Exception e) {
                MRGSLog.error("MRGSRemoteConfig: couldn't fetch config: " + e);
            }
        });
    }
}
