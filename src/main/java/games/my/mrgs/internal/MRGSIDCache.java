package games.my.mrgs.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import games.my.mrgs.MRGService;
import games.my.mrgs.utils.optional.Optional;

/**
 * Ids of this install, kept in preferences.
 */
public final class MRGSIDCache {

    private static final String PREFS_NAME = "mrgs_id_cache";
    private static final String KEY_GDPR_HASH = "gdpr_hash";

    private MRGSIDCache() {
    }

    public static Optional<String> getGDPRHash() {
        return Optional.ofNullable(prefs().getString(KEY_GDPR_HASH, null));
    }

    /**
     * Makes and stores a hash only when none is stored, and answers the stored one.
     */
    public static synchronized String generateGDRPHash() {
        Optional<String> stored = getGDPRHash();
        if (stored.isPresent()) {
            return stored.get();
        }
        String hash = UUID.randomUUID().toString().replace("-", "");
        prefs().edit().putString(KEY_GDPR_HASH, hash).commit();
        return hash;
    }

    private static SharedPreferences prefs() {
        return MRGService.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
