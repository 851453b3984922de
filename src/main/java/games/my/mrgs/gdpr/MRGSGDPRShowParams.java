/*
 * Holds the settings used to show the agreement: three agreement file names, a background color, a
 * flag for opening external links in the WebView, an advertising offer flag, an automatic COPPA
 * flow flag and a localization. Each setter stores its value as given, with no checks. The two
 * background setters take channels in different ranges and both turn them into one packed color
 * int. copy gives a field-by-field copy that shares the same localization object.
 */
package games.my.mrgs.gdpr;

import android.graphics.Color;

/**
 * How the agreement is shown: its files, background, links, advertising offer and texts.
 * An empty or null file name means the built-in page.
 */
public class MRGSGDPRShowParams {

    private String initialAgreementFile;
    private String updateAgreementFile;
    private String publisherUpdateFile;
    /**
     * Starts as opaque white until a background setter replaces it. The value is a packed ARGB int
     * in the format android.graphics.Color uses.
     */
    private int backgroundColor = Color.WHITE;
    private boolean externalLinksInWebViewAllowed;
    private boolean withAdvertising;
    private boolean automaticCOPPAFlowEnabled;
    private MRGSGDPRLocalization localization;

    /**
     * The copy is shallow, so the localization is the same object in both instances. A change made
     * to it through one instance shows up in the other.
     */
    public MRGSGDPRShowParams copy() {
        MRGSGDPRShowParams copy = new MRGSGDPRShowParams();
        copy.initialAgreementFile = initialAgreementFile;
        copy.updateAgreementFile = updateAgreementFile;
        copy.publisherUpdateFile = publisherUpdateFile;
        copy.backgroundColor = backgroundColor;
        copy.externalLinksInWebViewAllowed = externalLinksInWebViewAllowed;
        copy.withAdvertising = withAdvertising;
        copy.automaticCOPPAFlowEnabled = automaticCOPPAFlowEnabled;
        copy.localization = localization;
        return copy;
    }

    public String getInitialAgreementFile() {
        return initialAgreementFile;
    }

    public void setInitialAgreementFile(String fileName) {
        initialAgreementFile = fileName;
    }

    public String getUpdateAgreementFile() {
        return updateAgreementFile;
    }

    public void setUpdateAgreementFile(String fileName) {
        updateAgreementFile = fileName;
    }

    public String getPublisherUpdateFile() {
        return publisherUpdateFile;
    }

    public void setPublisherUpdateFile(String fileName) {
        publisherUpdateFile = fileName;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Channels from 0 to 255.
     */
    public void setBackgroundColor(int red, int green, int blue) {
        // Color.rgb always sets alpha to 255, so this overload always gives an opaque color. For
        // example, (255, 0, 0) gives 0xFFFF0000.
        backgroundColor = Color.rgb(red, green, blue);
    }

    /**
     * Channels from 0 to 1.
     */
    public void setBackgroundColor(float red, float green, float blue, float alpha) {
        // Each channel is multiplied by 255 and rounded. For example, 0.5 becomes 127.5, which
        // rounds to 128. Color.argb takes alpha first, so the arguments are in a different order
        // from the parameters.
        backgroundColor = Color.argb(Math.round(alpha * 255), Math.round(red * 255), Math.round(green * 255), Math.round(blue * 255));
    }

    public boolean isExternalLinksInWebViewAllowed() {
        return externalLinksInWebViewAllowed;
    }

    public void setUseWebViewForExternalLinks(boolean value) {
        externalLinksInWebViewAllowed = value;
    }

    public boolean withAdvertising() {
        return withAdvertising;
    }

    /**
     * The setter has the same name as the getter and the field; the two are told apart only by the
     * boolean argument.
     */
    public void withAdvertising(boolean value) {
        withAdvertising = value;
    }

    public boolean isAutomaticCOPPAFlowEnabled() {
        return automaticCOPPAFlowEnabled;
    }

    public void setAutomaticCOPPAFlowEnabled(boolean value) {
        automaticCOPPAFlowEnabled = value;
    }

    public MRGSGDPRLocalization getLocalization() {
        return localization;
    }

    /**
     * Null means the device's language, else "en".
     */
    public void setLocalization(MRGSGDPRLocalization localization) {
        this.localization = localization;
    }
}
