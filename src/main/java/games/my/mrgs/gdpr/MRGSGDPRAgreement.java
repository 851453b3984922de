/*
 * An abstract holder of an agreement's version, set once by the subclass that builds it.
 */
package games.my.mrgs.gdpr;

public abstract class MRGSGDPRAgreement {

    private final int version;

    protected MRGSGDPRAgreement(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
