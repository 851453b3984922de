package games.my.mrgs.internal.config;

import org.json.JSONObject;

/**
 * The application's remote config as the server sent it.
 */
public final class MRGSConfig {

    private final JSONObject json;

    public MRGSConfig(JSONObject json) {
        this.json = json;
    }

    /**
     * The "ironSource" section, or null when the config has none.
     */
    public IronSourceConfig getIronSourceConfig() {
        JSONObject section = json.optJSONObject("ironSource");
        return section != null ? new IronSourceConfig(section) : null;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
