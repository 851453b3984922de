/*
 * Holds the outcome of an agreement show: a Reason and the accepted agreement, both fixed when the
 * object is built. The constructor is protected and the class is abstract, so results are created
 * only as subclasses. toString prints both fields.
 */
package games.my.mrgs.gdpr;

public abstract class MRGSGDRPShowResult {

    public enum Reason {
        AGREEMENT_ACCEPTED,
        NO_AGREEMENT_UPDATES,
        NOT_COMPLIANT
    }

    private final Reason reason;
    private final MRGSGDPRAcceptedAgreement acceptedAgreement;

    protected MRGSGDRPShowResult(Reason reason, MRGSGDPRAcceptedAgreement acceptedAgreement) {
        this.reason = reason;
        this.acceptedAgreement = acceptedAgreement;
    }

    public Reason getReason() {
        return reason;
    }

    /**
     * The agreement the user accepted; null unless the reason is AGREEMENT_ACCEPTED.
     */
    public MRGSGDPRAcceptedAgreement getAcceptedAgreement() {
        return acceptedAgreement;
    }

    @Override
    public String toString() {
        return "MRGSGDRPShowResult{reason=" + reason + ", acceptedAgreement=" + acceptedAgreement + "}";
    }
}
