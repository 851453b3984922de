/*
 * The agreement page texts for one language, copied out of a JSON object. The constructor copies
 * exactly the listed keys and rejects input that lacks any of them. The getters read from that
 * private copy, and toJson hands out a separate copy.
 */
package games.my.mrgs.gdpr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The texts of the agreement pages in one language. Every key must be present.
 */
public class MRGSGDPRLocalization {

    /**
     * The keys both required and kept; any other key in the input is dropped.
     */
    private static final String[] KEYS = {"language", "header", "updatedHeader", "text", "updateText", "updateCheckBox",
            "advertisingText", "advertisingCheckBox", "submitButton", "continueButton", "publisherUpdateText"};

    /**
     * The object is private and filled only by the constructor, so nothing outside can change it
     * after construction.
     */
    private final JSONObject json = new JSONObject();

    public MRGSGDPRLocalization(JSONObject json) throws JSONException {
        for (String key : KEYS) {
            // getString throws JSONException when a key is missing or null, so a partial
            // localization is never built.
            this.json.put(key, json.getString(key));
        }
    }

    /**
     * optString never answers null here, because the constructor guaranteed every key.
     */
    public String getLanguage() {
        return json.optString("language");
    }

    public String getHeader() {
        return json.optString("header");
    }

    public String getUpdatedHeader() {
        return json.optString("updatedHeader");
    }

    public String getText() {
        return json.optString("text");
    }

    public String getUpdateText() {
        return json.optString("updateText");
    }

    public String getUpdateCheckBox() {
        return json.optString("updateCheckBox");
    }

    public String getAdvertisingText() {
        return json.optString("advertisingText");
    }

    public String getAdvertisingCheckBox() {
        return json.optString("advertisingCheckBox");
    }

    public String getSubmitButton() {
        return json.optString("submitButton");
    }

    public String getContinueButton() {
        return json.optString("continueButton");
    }

    /**
     * May hold $GDPR_PUBLISHER$, which the page gets filled with the publisher.
     */
    public String getPublisherUpdateText() {
        return json.optString("publisherUpdateText");
    }

    public JSONObject toJson() {
        try {
            // Rebuilding from the string gives a separate object, so a caller's changes do not
            // reach the stored texts.
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
