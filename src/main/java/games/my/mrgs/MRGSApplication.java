package games.my.mrgs;

/**
 * The application the SDK was started for.
 */
public final class MRGSApplication {

    private static final MRGSApplication instance = new MRGSApplication();

    private volatile String appId = "";

    public static MRGSApplication getInstance() {
        return instance;
    }

    /**
     * The app id the service was started with, "" before.
     */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId != null ? appId : "";
    }
}
