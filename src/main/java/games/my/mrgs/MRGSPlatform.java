package games.my.mrgs;

/**
 * The store the application was installed from. It picks the billing and what the modules allow.
 */
public enum MRGSPlatform {
    ANDROID,
    AMAZON,
    SAMSUNG,
    HUAWEI,
    FACEBOOK_CLOUD,
    RSTORE
}
