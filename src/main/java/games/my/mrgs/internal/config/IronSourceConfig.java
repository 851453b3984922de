package games.my.mrgs.internal.config;

import org.json.JSONObject;

/**
 * The "ironSource" section of the remote config.
 */
public final class IronSourceConfig {

    private final JSONObject json;

    public IronSourceConfig(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return "IronSourceConfig" + json;
    }
}
