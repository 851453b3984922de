package games.my.mrgs.coppa;

public class MRGSCOPPAShowResult {

    private final boolean isChild;

    public MRGSCOPPAShowResult(boolean isChild) {
        this.isChild = isChild;
    }

    /**
     * True when the user said to be under 13.
     */
    public boolean isChild() {
        return isChild;
    }

    @Override
    public String toString() {
        return "MRGSCOPPAShowResult{isChild=" + isChild + "}";
    }
}
