/*
 * Requests the campaign list through the transfer manager and keeps the server's answer in
 * campaigns; once loaded, further non-forced loads are skipped until a failure clears the flag,
 * and a config update always forces a reload.
 */
package games.my.mrgs.showcase.internal;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.showcase.MRGSShowcase;

/**
 * Loads the campaigns from the server and keeps them.
 */
public final class MRGSShowcaseImpl extends MRGSShowcase {

    private static final MRGSShowcaseImpl instance = new MRGSShowcaseImpl();

    volatile MRGSMap campaigns;
    private volatile boolean contentLoaded = false;

    private MRGSShowcaseImpl() {
    }

    public static MRGSShowcaseImpl getInstance() {
        return instance;
    }

    void loadContent(boolean force) {
        // Example: after processContentCheck, loadContent(false) returns at once while
        // loadContent(true) sends again. The flag is set only when a response is processed, so
        // calls made while a request is in flight each send another one.
        if (contentLoaded && !force) {
            return;
        }
        MRGSMap getParams = new MRGSMap("action", "iuas_check_campaign");
        MRGSTransferManager.send(MRGSTransferManager.request(getParams, new MRGSMap(), new MRGSMap("showcase", true)));
    }

    void processContentCheck(MRGSMap response) {
        campaigns = response;
        contentLoaded = true;
    }

    void onRequestFailure(MRGSMap error, String errorMessage, MRGSMap requestParams) {
        MRGSLog.error("MRGSShowcase: content request failed: " + errorMessage);
        contentLoaded = false;
    }

    void onConfigUpdated(MRGSConfig newConfig) {
        loadContent(true);
    }
}
