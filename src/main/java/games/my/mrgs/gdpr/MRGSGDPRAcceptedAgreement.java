/*
 * An immutable record of an accepted agreement: its version, time, advertising choice, publisher
 * and user hash. Only a subclass can build it, and it sets every field once.
 */
package games.my.mrgs.gdpr;

public abstract class MRGSGDPRAcceptedAgreement {

    private final int version;
    private final long time;
    private final boolean advertisingAccepted;
    private final String publisher;
    private final String userHash;

    /**
     * No value is checked; null strings are kept as given.
     */
    protected MRGSGDPRAcceptedAgreement(int version, long time, boolean advertisingAccepted, String publisher, String userHash) {
        this.version = version;
        this.time = time;
        this.advertisingAccepted = advertisingAccepted;
        this.publisher = publisher;
        this.userHash = userHash;
    }

    public int getVersion() {
        return version;
    }

    /**
     * The time of the accepted agreement version, as the server gave it.
     */
    public long getTime() {
        return time;
    }

    public boolean isAdvertisingAccepted() {
        return advertisingAccepted;
    }

    public String getPublisher() {
        return publisher;
    }

    /**
     * The install's hash the acceptance is tied to.
     */
    public String getUserHash() {
        return userHash;
    }

    @Override
    public String toString() {
        // Every field is printed, including the user hash.
        return "MRGSGDPRAcceptedAgreement{version=" + version + ", time=" + time + ", advertisingAccepted="
                + advertisingAccepted + ", publisher='" + publisher + "', userHash='" + userHash + "'}";
    }
}
