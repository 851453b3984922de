/*
 * Lists the four reasons an agreement show can carry.
 */
package games.my.mrgs.gdpr;

public enum MRGSGDPRShowReason {
    NONE,
    INITIAL,
    VERSION_UPDATE,
    PUBLISHER_UPDATE
}
