/*
 * Holds the values the SDK is started with. The app id, secret and platform are fixed by the
 * static factory init, which is the only way to build one. The other switches have defaults (not
 * debuggable, no billing substitution, notification-tray clearing on) and plain setters, so any
 * change must be made before the params are passed on.
 */
package games.my.mrgs;

/**
 * What the SDK is started with: the application's credentials, its platform and the switches that
 * the modules read at init.
 */
public final class MRGServiceParams {

    private final String appId;
    private final String appSecret;
    private final MRGSPlatform platform;
    private boolean debuggable = false;
    /**
     * Null means no substitution has been set.
     */
    private String billingSubstitution = null;
    private boolean clearNotificationTrayEnabled = true;

    private MRGServiceParams(String appId, String appSecret, MRGSPlatform platform) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.platform = platform;
    }

    public static MRGServiceParams init(String appId, String appSecret, MRGSPlatform platform) {
        return new MRGServiceParams(appId, appSecret, platform);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public MRGSPlatform getPlatform() {
        return platform;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    public String getBillingSubstitution() {
        return billingSubstitution;
    }

    public void setBillingSubstitution(String billingSubstitution) {
        this.billingSubstitution = billingSubstitution;
    }

    public boolean isClearNotificationTrayEnabled() {
        return clearNotificationTrayEnabled;
    }

    public void setClearNotificationTrayEnabled(boolean clearNotificationTrayEnabled) {
        this.clearNotificationTrayEnabled = clearNotificationTrayEnabled;
    }
}
