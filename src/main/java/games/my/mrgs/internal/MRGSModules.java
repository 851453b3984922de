/*
 * Lists the module entries, each pairing a Java package with a simple class name in that order,
 * and joins the two into one dotted fully qualified class name on request.
 */
package games.my.mrgs.internal;

public enum MRGSModules {
    /**
     * Each constant passes the package first and the class name second; swapping them would make
     * fullName produce a reversed, wrong name.
     */
    MOB_TRACKING("games.my.mrgs.mobtracking", "MRGSMobTrackingModuleProxy"),
    BILLING("games.my.mrgs.billing","MRGSBillingModule"),
    IN_TOUCH_PAY("games.my.mrgs.billing.intouchpay", "MRGSInTouchPayModuleProxy"),
    STORE_BILLING("games.my.mrgs.billing.store", "MRGSBillingStoreModuleProxy"),
    NOTIFICATIONS("games.my.mrgs.notifications.internal","MRGSNotificationsModule"),
    STORE_NOTIFICATIONS("games.my.mrgs.notifications.store", "MRGSNotificationsStoreModuleProxy"),
    GDPR("games.my.mrgs.gdpr.internal","MRGSGDPRModule"),
    MY_GAMES_SUPPORT("games.my.mrgs.support.internal","MRGSMyGamesSupportModule"),
    ANALYTICS("games.my.mrgs.analytics.internal", "MRGSAnalyticsModule"),
    FIREBASE("games.my.mrgs.firebase.internal", "MRGSFirebaseModule"),
    ADVERTISING("games.my.mrgs.advertising.internal","MRGSAdvertisingModule"),
    IRON_SOURCE("games.my.mrgs.ironsource.internal","MRGSIronSourceModule"),
    GAME_CENTER("games.my.mrgs.gc","MRGSGameCenterModule"),
    AUTHENTICATION("games.my.mrgs.authentication.internal","MRGSAuthenticationModule"),
    AUTHENTICATION_AMAZON("games.my.mrgs.authentication.amazon.internal","MRGSAuthenticationAmazonModule"),
    AUTHENTICATION_FB("games.my.mrgs.authentication.facebook.internal","MRGSFacebookAuthenticationModule"),
    AUTHENTICATION_GOOGLE_SIGN_IN("games.my.mrgs.authentication.google.signin.internal","MRGSGoogleSignInModule"),
    AUTHENTICATION_GOOGLE_PLAY_GAMES("games.my.mrgs.authentication.google.play.internal","MRGSGooglePlayGameModule"),
    IN_TOUCH("games.my.mrgs.authentication.intouch", "MRGSInTouchModuleProxy"),
    IN_TOUCH_ID("games.my.mrgs.authentication.intouchid", "MRGSInTouchIdModuleProxy"),
    REC_SYS("games.my.mrgs.recsys.internal", "MRGSRecommendationsModule"),
    SHOWCASE("games.my.mrgs.showcase.internal","MRGSShowcaseModule");

    /**
     * Holds the package part with no trailing dot, because fullName adds the separator itself.
     */
    public final String path;
    public final String moduleName;

    MRGSModules(String path, String moduleName) {
        this.path = path;
        this.moduleName = moduleName;
    }

    /**
     * Concatenates path, a single '.', and moduleName into a new string on each call; for example,
     * GDPR yields "games.my.mrgs.gdpr.internal.MRGSGDPRModule".
     */
    public String fullName() {
        return path + '.' + moduleName;
    }
}
