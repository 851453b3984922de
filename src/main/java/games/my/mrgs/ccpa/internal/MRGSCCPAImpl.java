/*
 * Stores the CCPA state in the "mrgsccpa" preferences. fetchCountyIfNeeded asks the compliance
 * endpoint once per process on a background thread and stores whether showCCPA is above zero.
 * isUnderCCPA reads that flag, which is false until a fetch succeeds. The user preference is a
 * plain int, 0 when it was never set. The preferences come from MRGService.getAppContext, so an
 * app context must be set before any getter runs. reset clears both the once-only guard and every
 * stored value.
 */
package games.my.mrgs.ccpa.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import games.my.mrgs.MRGService;
import games.my.mrgs.ccpa.MRGSCCPA;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.RestClient;
import games.my.mrgs.utils.MRGSThreadUtil;

public final class MRGSCCPAImpl extends MRGSCCPA {

    private static final String PREFS_NAME = "mrgsccpa";
    private static final String KEY_UNDER_CCPA = "under_ccpa";
    private static final String KEY_PREFERENCE = "preference";
    private static final MRGSCCPAImpl instance = new MRGSCCPAImpl();

    /**
     * Once set, this flag makes every later fetch call do nothing until reset clears it.
     */
    private final AtomicBoolean isFetched = new AtomicBoolean(false);
    private final RestClient httpClient = new RestClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .build();

    public static MRGSCCPAImpl getInstance() {
        return instance;
    }

    private static SharedPreferences getPrefs() {
        return MRGService.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Fetches the project's compliance once a process and keeps its showCCPA.
     */
    public void fetchCountyIfNeeded(Context context, String projectId) {
        // The context is stored before the guard so the background task's getPrefs has a context
        // even when this call is the first one to set it.
        MRGServiceImpl.setAppContext(context);
        // Only the first caller starts a fetch. Later callers return at once, even while that
        // fetch is still running or after it has failed.
        if (!isFetched.compareAndSet(false, true)) {
            return;
        }
        MRGSThreadUtil.invokeInBackground(() -> {
            try {
                String url = MRGServiceImpl.getInstance().getHost().complianceInfo(projectId);
                HttpResponse response = httpClient.newCall(new HttpRequest.Builder().url(url).get().build()).execute();
                if (!response.isSuccessful()) {
                    throw new IllegalStateException("response code " + response.code());
                }
                // For example, {"response":{"showCCPA":1}} stores true, and a missing showCCPA
                // counts as 0 and stores false. If "response" is missing, a JSONException is
                // thrown, logged, and the stored flag is left as it was.
                boolean isUnder = new JSONObject(response.body()).getJSONObject("response").optInt("showCCPA", 0) > 0;
                getPrefs().edit().putBoolean(KEY_UNDER_CCPA, isUnder).apply();
            } catch (Exception e) {
                Log.e("MRGSCCPA", "Couldn't fetch CCPA status, cause: " + e.getMessage(), e);
            }
        });
    }

    @Override
    public int getCCPAUserPreference() {
        return getPrefs().getInt(KEY_PREFERENCE, 0);
    }

    @Override
    public void setCCPAUserPreference(int preference) {
        getPrefs().edit().putInt(KEY_PREFERENCE, preference).apply();
    }

    @Override
    public boolean isUnderCCPA() {
        return getPrefs().getBoolean(KEY_UNDER_CCPA, false);
    }

    public void reset() {
        isFetched.set(false);
        // Clearing the preferences also removes the user's preference, so getCCPAUserPreference
        // answers 0 afterwards.
        getPrefs().edit().clear().apply();
    }
}
